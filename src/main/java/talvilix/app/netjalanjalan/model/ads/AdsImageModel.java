/*
 * Mutable bean for an ad image, holding a numeric id, a file path and a second file-name string,
 * with plain getters and setters and no validation.
 */
package talvilix.app.netjalanjalan.model.ads;

public class AdsImageModel {
    /**
     * Reads as 0 until set.
     */
    int imageId;
    String filePath;
    String encFileName;

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setEncFileName(String encFileName) {
        this.encFileName = encFileName;
    }

    public String getEncFileName() {
        return encFileName;
    }
}
