/*
 * Holds one video upload's state: ugc id, upload URL, local video path, session id, offset and an
 * UPLOAD_STATE. The three-argument constructor starts a new upload at offset 0 in state QUEUE,
 * while the six-argument one restores every field as given. Setters change fields in place without
 * checks.
 */
package talvilix.app.netjalanjalan.helper;

/**
 * Model for Upload
 *
 */
public class UploadModel {

    private String ugcid;
    private String urlupload;
    private String videoPath;
    private String sessionid;
    /**
     * An int, so it tops out at 2147483647.
     */
    private int offset;
    private UPLOAD_STATE currentState;

    public enum UPLOAD_STATE {
        UPLAODING,
        QUEUE,
        PAUSE,
        COMPLETE
    }

    /**
     * Leaves the strings and state null and the offset at 0 until setters fill them.
     */
    public UploadModel() {

    }

    public UploadModel(String ugcid, String urlupload, String videoPath, String sessionid, int offset, UPLOAD_STATE currentState) {
        this.ugcid = ugcid;
        this.urlupload = urlupload;
        this.videoPath = videoPath;
        this.sessionid = sessionid;
        this.offset = offset;
        this.currentState = currentState;
    }

    public UploadModel(String ugcid, String urlupload, String videoPath) {
        this.ugcid = ugcid;
        this.urlupload = urlupload;
        this.videoPath = videoPath;
        // The session id is the clock in milliseconds as text, so a reading of 1234 gives "1234",
        // and two models built in the same millisecond share it.
        this.sessionid = String.valueOf(System.currentTimeMillis());
        this.offset=0;
        this.currentState = UPLOAD_STATE.QUEUE;
    }


    public String getUgcid() {
        return ugcid;
    }

    public void setUgcid(String ugcid) {
        this.ugcid = ugcid;
    }

    public String getUrlupload() {
        return urlupload;
    }

    public void setUrlupload(String urlupload) {
        this.urlupload = urlupload;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public UPLOAD_STATE getCurrentState() {
        return currentState;
    }

    public void setCurrentState(UPLOAD_STATE currentState) {
        this.currentState = currentState;
    }
}
