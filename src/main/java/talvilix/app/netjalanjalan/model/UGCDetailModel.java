/*
 * Filled field by field through setters; it has no getters, and every field has package access, so
 * reading the values is left to code in the same package.
 */
package talvilix.app.netjalanjalan.model;

/**
 * Mutable holder for one video's details; ids and counts are ints, liked is 1 when the user
 * likes it.
 */
public class UGCDetailModel {
    int ugcId;
    String title;
    String description;
    String videoId;
    String location;
    String category;
    int categoryId;
    /**
     * Kept as the string given to setDatetime; nothing here parses or checks it.
     */
    String datetime;
    /**
     * Unset ints read 0 and unset strings read null, so a count that was never set looks the same
     * as a count of zero.
     */
    int views;
    int likes;
    int liked;

    public void setUgcId(int ugcId) {
        this.ugcId = ugcId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }
}
