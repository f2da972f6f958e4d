/*
 * Mutable bean for one comment, holding a numeric comment id plus string user id, author name,
 * content, creation date and image. Each field is reached through a plain getter/setter pair with
 * no checks. The date stays a string, so no parsing or format is enforced here.
 */
package talvilix.app.netjalanjalan.model;

public class UGCCommentModel {
    /**
     * Reads as 0 until setCommentId is called; the string fields read as null until set.
     */
    int commentId;
    String userId;
    String name;
    String commentContent;
    String createdDate;
    String img;

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
