package talvilix.app.netjalanjalan.model.video;

/**
 * One of the user's own videos as the profile grid shows it: the listed fields of UGCModel, plus
 * its status, image id, the upload progress (0..100) and whether its upload is paused. Progress
 * starts at 0 and pause at false.
 */
public class UGCProfileModel extends UGCModel {
    String status;
    String imageId;
    int progress;
    boolean pause;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageId() {
        return imageId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public boolean isPause() {
        return pause;
    }
}
