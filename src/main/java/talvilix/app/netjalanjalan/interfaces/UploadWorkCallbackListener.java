/*
 * Callback contract that reports upload progress as byte counts for a given upload URL and video,
 * or reports an error for a URL.
 */
package talvilix.app.netjalanjalan.interfaces;

public interface UploadWorkCallbackListener {
    public abstract void onUpload(int totalBytesWritten,int totalBytesExpectedToWrite,String urlUpload,String videoId);
    public abstract void onUploadError(String urlUpload);
}
