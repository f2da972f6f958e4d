package talvilix.app.netjalanjalan.model.video;

/**
 * One of the user's own videos as the profile grid shows it: the listed fields, plus the upload
 * progress (0..100) and whether its upload is paused. Progress starts at 0 and pause at false.
 */
public class UGCProfileModel {
    String ugcId;
    String title;
    String videoId;
    String location;
    String categoryId;
    String datetimeAdd;
    String datetimeDelete;
    String datetimePublish;
    String userId;
    String status;
    String imageId;
    int moderasi;
    int progress;
    boolean pause;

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

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDatetimeAdd(String datetimeAdd) {
        this.datetimeAdd = datetimeAdd;
    }

    public void setDatetimeDelete(String datetimeDelete) {
        this.datetimeDelete = datetimeDelete;
    }

    public void setDatetimePublish(String datetimePublish) {
        this.datetimePublish = datetimePublish;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageId() {
        return imageId;
    }

    public void setModerasi(int moderasi) {
        this.moderasi = moderasi;
    }

    public int getModerasi() {
        return moderasi;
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
