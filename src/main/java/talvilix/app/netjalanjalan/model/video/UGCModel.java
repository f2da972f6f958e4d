/*
 * Mutable bean for one uploaded video entry. It holds string ids for the entry, video, category
 * and user, plus title, location, three date-time strings, file path, image and an int moderation
 * value. Every field has a plain setter and getter with no validation or conversion, so callers
 * decide formats.
 */
package talvilix.app.netjalanjalan.model.video;

public class UGCModel {
    /**
     * Ids here are strings, unlike the int ids of the comment and people models, so comparisons
     * must use equals rather than ==.
     */
    String ugcId;
    String title;
    String videoId;
    String location;
    String categoryId;
    /**
     * The publish, add and delete times are kept as raw strings, and nothing here parses or orders
     * them.
     */
    String datetimePublish;
    String datetimeAdd;
    String datetimeDelete;
    String userId;
    String filePath;
    String image;
    /**
     * The only int field; it reads 0 until setModerasi is called, while every String field reads
     * null until set.
     */
    int moderasi;

    public void setUgcId(String ugcId) {
        this.ugcId = ugcId;
    }

    public String getUgcId() {
        return ugcId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setDatetimePublish(String datetimePublish) {
        this.datetimePublish = datetimePublish;
    }

    public String getDatetimePublish() {
        return datetimePublish;
    }

    public void setDatetimeAdd(String datetimeAdd) {
        this.datetimeAdd = datetimeAdd;
    }

    public String getDatetimeAdd() {
        return datetimeAdd;
    }

    public void setDatetimeDelete(String datetimeDelete) {
        this.datetimeDelete = datetimeDelete;
    }

    public String getDatetimeDelete() {
        return datetimeDelete;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setModerasi(int moderasi) {
        this.moderasi = moderasi;
    }

    public int getModerasi() {
        return moderasi;
    }
}
