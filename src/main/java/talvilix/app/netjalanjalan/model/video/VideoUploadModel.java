package talvilix.app.netjalanjalan.model.video;

/**
 * One row of the upload queue table. id is the row's _id: null for a new upload, so the insert
 * leaves it to SQLite. videoId is the ugc id; status is "isRunning" or "isPause".
 */
public class VideoUploadModel {
    Integer id;
    String videoId;
    String videoPath;
    String urlUpload;
    double fileSize;
    double bytesWritten;
    String status;
    String sessionId;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setUrlUpload(String urlUpload) {
        this.urlUpload = urlUpload;
    }

    public String getUrlUpload() {
        return urlUpload;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public double getFileSize() {
        return fileSize;
    }

    public void setBytesWritten(double bytesWritten) {
        this.bytesWritten = bytesWritten;
    }

    public double getBytesWritten() {
        return bytesWritten;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
