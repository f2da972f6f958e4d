/*
 * Resumes a chunked video upload for clients bound through UploadBinder. runPoolUpload posts
 * mRunnable after one second. The runnable reads the local upload table, takes the first row with
 * status "isRunning", copies that row's upload URL, session id, file path and acknowledged byte
 * count into fields, and starts UploadTask. The task calls Upload once per 200 KiB chunk off the
 * main thread. Each accepted chunk goes through updateProgress, which stores the new offset, or
 * deletes the record at 100 %, and broadcasts the percentage under ACTION_RESP. When the file is
 * complete and isPause2 is unset, onPostExecute posts the video URL and id to a create endpoint
 * with Volley and broadcasts done.
 */
package talvilix.app.netjalanjalan.utils;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.model.video.VideoUploadModel;
import talvilix.app.netjalanjalan.view.ApplicationMain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clients get this instance from UploadBinder, call runPoolUpload to begin, and call setPause to
 * stop between chunks. The fields below are written by the runnable and read by the background
 * task, so a record must be picked before UploadTask runs.
 */
public class UploadService extends Service {
    private File tmpFile;
    /**
     * File length in bytes. It is taken from the file when a record is picked, and reset to the
     * length read inside Upload after each accepted chunk.
     */
    private int tmpFileSize;
    /**
     * Bytes the server has accepted. The next chunk starts here, and isUploadComplete compares it
     * with tmpFileSize.
     */
    private int tmpBytesWritten;
    /**
     * 204800 bytes per request, with a shorter last chunk: 512000 bytes go as 204800, 204800 and
     * 102400.
     */
    private int chunkSize = 200 * 1024;
    private List<VideoUploadModel> videoUploadList = new ArrayList<>();
    /**
     * Set only through setPause. It is read before the task starts and between chunks, never
     * during a request.
     */
    private boolean isPause = false;
    private String sessionId;
    /**
     * The record being uploaded. updateProgress writes the byte counts back into it, or deletes it
     * once the upload reaches 100 %.
     */
    private VideoUploadModel selectedUpload;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * service.
     */
    private Handler handler = new Handler();
    /**
     * Runs on the handler's thread one run per runPoolUpload call. It picks the record and fills
     * the shared fields, or stops the service when there is nothing to resume.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            UploadDataSource uploadDataSource = new UploadDataSource(getApplicationContext());
            uploadDataSource.open();
            videoUploadList = uploadDataSource.getList();
            uploadDataSource.close();
            if(videoUploadList.size() > 0){
                System.out.println("running the service...");
                // get the running one; none picked when no row is running
                selectedUpload = null;
                for(VideoUploadModel row : videoUploadList) {
                    if(row.getStatus().equals("isRunning")){
                        UploadDataSource uploadDataSource2 = new UploadDataSource(getApplicationContext());
                        uploadDataSource2.open();
                        // The row is read again by id, so selectedUpload holds the stored record
                        // rather than the list entry.
                        selectedUpload = uploadDataSource2.get(row.getId());
                        uploadDataSource2.close();
                        break;
                    }
                }

                if(selectedUpload != null) {
                    id = selectedUpload.getId();
                    urlUpload = selectedUpload.getUrlUpload();
                    ugcId = selectedUpload.getVideoId();
                    sessionId = selectedUpload.getSessionId();
                    String fileUri = selectedUpload.getVideoPath();

                    userId = PreferenceHelper.getInstance().getPreferences().getString("userId", null);
                    tmpFile = new File(fileUri);
                    tmpFileSize = (int) tmpFile.length();
                    // The upload goes on from the bytes the server already acknowledged.
                    tmpBytesWritten = (int) selectedUpload.getBytesWritten();
                    // Clears the pause flag so an earlier pause does not stop this upload.
                    isPause2 = false;
                    // The task runs in the background and reads the fields set just above, so they
                    // must be assigned before this call.
                    new UploadTask().execute();
                } else{
                    System.out.println("there is nothing to upload, stopping the service...");
                    // A table with rows but none marked "isRunning" stops the service the same way
                    // an empty table does.
                    stopSelf();
                }
            }else{
                System.out.println("there is nothing to upload, stopping the service...");
                stopSelf();
            }
        }
    };

    /**
     * Chunk endpoint copied from the picked record.
     */
    String urlUpload = "";
    String userId = "";
    /**
     * Video id from the record. It is sent as the id parameter of the create call and, when it
     * parses as an int, with every progress broadcast.
     */
    String ugcId = "0";
    String urlVideo = "";
    /**
     * URL from the most recent chunk response whose JSON parsed. onPostExecute passes it to
     * CreateVideo.
     */
    String urlVideo2 = "";
    int id = 0;

    private static final int HANDLER_POOL = 1000; //1 seconds

    /**
     * Static, so any code in the process can set it to end the chunk loop after the current chunk.
     * The runnable clears it each time it starts an upload, and onPostExecute skips the create
     * call while it is set.
     */
    public static boolean isPause2 = false;

    /**
     * Shared action for both progress and done broadcasts; receivers filter on it and tell the two
     * apart by the extras.
     */
    public static final String ACTION_RESP =
            "id.codigo.utils.UploadService";

    public static final String TAG_INTENT_PROGRESS = "progress";
    public static final String TAG_INTENT_DONE = "done";
    /**
     * Carries ugcId as an int. It is left out when ugcId does not parse.
     */
    public static final String TAG_INTENT_UGC_ID = "ugcid";

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class UploadBinder extends Binder{
        public UploadService getService() {
            // Return this instance of UploadService so clients can call public methods
            return UploadService.this;
        }
    }

    // Binder given to clients
    private final UploadBinder mBinder = new UploadBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public UploadService() {
    }

    /**
     * Posts one run of mRunnable after HANDLER_POOL milliseconds. It does not repeat by itself, so
     * each call schedules exactly one selection.
     */
    public void runPoolUpload() {
        handler.postDelayed(mRunnable, HANDLER_POOL);
    }

    /**
     * Both counters start at 0 before a record is picked, so this is also true then. After a chunk
     * it is true only when the offset has reached the file length.
     */
    public boolean isUploadComplete() {
        return tmpBytesWritten == tmpFileSize;
    }

    /**
     * Sends the chunk at offset and returns the next offset. Offset 204800 with size 512000 sends
     * bytes 204800-409599 and returns 409600. Returns -1 when the chunk cannot be sent or the
     * server does not accept it, which ends the caller's loop.
     */
    private int Upload(int offset) {
        String answer = "";
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(tmpFile, "r");

            HttpURLConnection conn=null;

            // The total in Content-Range comes from the file as it is at this call, not from the
            // stored size.
            int size = (int) randomAccessFile.length();
            int bufferingSize = Math.min(chunkSize, size - offset);
            byte[] blob = new byte[bufferingSize];
            try {
                randomAccessFile.seek(offset);
                randomAccessFile.read(blob, 0, bufferingSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
            randomAccessFile.close();

            // Send request
            try {
                URL url = new URL(urlUpload);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Disposition", "attachment; filename=\"test2.mp4\"");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                // The range is inclusive: offset 0 with 204800 of 512000 bytes gives "bytes
                // 0-204799/512000".
                conn.setRequestProperty("Content-Range", "bytes " + (offset) + "-" + (offset + bufferingSize - 1) + "/" + size);
                // Ties every chunk to the server-side session stored with the record.
                conn.setRequestProperty("Session-ID", sessionId);
                System.out.println("Content-Range:bytes " + (offset) + "-" + (offset + bufferingSize - 1) + "/" + size);
                System.out.println("HEADER : " + conn.getRequestMethod());
                DataOutputStream dos1 = new DataOutputStream(conn.getOutputStream());
                dos1.write(blob);
                dos1.flush ();
                dos1.close ();

            } catch (MalformedURLException e) {
                System.err.println("error1: " + e.getMessage());
                return -1;
            } catch (IOException e) {
                // Other I/O errors while sending fall through, and the response is still read
                // below.
                System.err.println("error2: " + e.getMessage());
            }

            System.out.println("responnse code " + conn.getResponseCode());
            System.out.println("response message " + conn.getResponseMessage());


            try {
                // HttpURLConnection throws from getInputStream on an error status. The catch below
                // then returns -1, so the chunk is not counted and the stored offset stays where
                // it was.
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = "";
                answer = "";
                while ((line = responseStreamReader.readLine()) != null) {
                    answer = answer + line + "\n";
                }
                responseStreamReader.close();
                conn.disconnect();
                System.out.println("answer after upload:" + answer);
                try {
                    // Each chunk's response is parsed for "url". A response without it keeps the
                    // earlier value, so the URL from the last parsed response is the one
                    // registered.
                    JSONObject obj = new JSONObject(answer);
                    urlVideo = obj.getString("url").replaceAll("\\/","/");
                    urlVideo2 = urlVideo;
                    System.out.println("URL VIDEO : " + urlVideo2);
                    System.out.println("URL ID : " + ugcId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The chunk counts as written once the server has accepted it.
                tmpBytesWritten = offset + bufferingSize;
                tmpFileSize = size;

                // Persists the new offset, so a later run resumes from here. At 100 % it deletes
                // the record instead.
                updateProgress();

                int nextOffset = offset + bufferingSize;

                System.out.println("Is pause " + isPause2);
                if (conn!=null) {
                    conn.disconnect();
                }

                // After the last chunk or on pause, the end of the chunk just sent is recorded
                // as the resume point; the caller's loop stops on pause.
                if (nextOffset < size && !isPause && !isPause2){
                    return nextOffset;
                }

                tmpBytesWritten = nextOffset;
                tmpFileSize =  size;

                return nextOffset;
            }catch (IOException ioex){
                System.err.println("error3: " + ioex);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the file cannot be opened or the response cannot be read; the caller's loop
        // ends on -1.
        return -1;
    }

    /**
     * doInBackground runs on an AsyncTask worker thread, and onPostExecute runs afterwards on the
     * main thread.
     */
    public class UploadTask extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String[] params) {
            // Opening the file first makes a missing file end the task with an IOException before
            // any request is sent.
            try (RandomAccessFile tmpRandomAccessFile = new RandomAccessFile(tmpFile, "r")) {
                if (!isPause) {
                    // A resumed record whose bytes already equal the file length reports 100 %,
                    // which deletes the record without sending anything.
                    if (isUploadComplete()) {
                        updateProgress();
                    } else {
                        try {
                            int offset = tmpBytesWritten;
                            int size = (int) tmpFile.length();
                            // Chunks left, rounded up: 512000 / 204800 = 2.5 gives 3 calls to
                            // Upload, fewer when a chunk fails or a pause flag is set between chunks.
                            int loop = (int) Math.ceil((double) (size - offset) / chunkSize);
                            // A -1 offset from a failed chunk ends the loop, as does either pause
                            // flag being set between chunks.
                            for (int x = 0; x < loop && offset >= 0 && !isPause && !isPause2; x++) {
                                offset = Upload(offset);
                            }
                            // The service is asked to stop whether the loop finished, paused or
                            // failed.
                            stopSelf();
                        } catch (Exception e) {
                            stopSelf();
                        }
                    }
                } else {
                    stopSelf();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
            // Registered only when the whole file went and no pause stopped it.
            if(!isPause2 && isUploadComplete()) {
                CreateVideo(urlVideo2, ugcId);
            }
        }
    }

    /**
     * Sends url and id as form parameters, with Basic auth built from a string resource. A JSON
     * response triggers the done broadcast; an error or a non-JSON body is only logged.
     */
    private void CreateVideo(final String url, final String id) {
        System.out.println("TRACE CREATE VIDEO");
        ApplicationMain.getInstance().getRequestQueue();
        String urlCreate = "https://api.upload-service.example/api/upload/create";

        StringRequest req = new StringRequest(Request.Method.POST, urlCreate,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // response
                        System.err.println(response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.err.println("RESPONSE "+obj);
                            sendBroadcastDone();
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.err.println("TRACE 2" + error +": " + error.getMessage());
                        }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // NO_WRAP keeps the encoded credentials on one line, as a header value needs.
                String credentials = getString(R.string.api_credentials_upload_create);
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("url",url);
                params.put("id",id);
                return params;
            }
        };

        // 30 s per attempt before Volley retries.
        int socketTimeout = 30000;
        // Keeps Volley's default retry count and backoff multiplier; only the per-attempt timeout
        // is raised.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        req.setRetryPolicy(policy);

        // The request is tagged with this string when queued.
        ApplicationMain.getInstance().addToRequestQueue(req,"NETJalanJalan");
    }

    private void updateProgress() {
        // For example, 204800 of 512000 bytes gives 0.4, which becomes 40 after scaling and
        // rounding up.
        float value =  tmpBytesWritten/(float)tmpFileSize;
        float percentage =  value * 100;

        percentage = (float) Math.ceil(percentage);

        // Rounding up can yield exactly 100 with bytes still pending, e.g. 511999 of 512000: that
        // shows as 99, so the record is only deleted once every byte is written.
        if(percentage>=100 && tmpBytesWritten != tmpFileSize){
            percentage =  99;
        }else if(percentage>100 && tmpBytesWritten == tmpFileSize){
            percentage =  100;
        }

        // Below 100 the new offset is saved for resuming; at 100 the record is removed and the
        // service is asked to stop.
        if(percentage < 100) {
            //update the uploaded bytes
            UploadDataSource uploadDataSource = new UploadDataSource(getApplicationContext());
            uploadDataSource.open();
            selectedUpload.setBytesWritten(tmpBytesWritten);
            selectedUpload.setFileSize(tmpFileSize);
            uploadDataSource.update(selectedUpload);
            uploadDataSource.close();
        }else{
            //remove the data after uploaded is 100%
            UploadDataSource uploadDataSource = new UploadDataSource(getApplicationContext());
            uploadDataSource.open();
            uploadDataSource.delete(selectedUpload);
            uploadDataSource.close();
            stopSelf();
        }

        // Sent after the table write, so a receiver that reads the table sees the reported state.
        sendBroadcastProcess((int) percentage);
    }

    /**
     * Progress broadcast: percentage under "progress", plus the video id when it parses as an int.
     */
    private void sendBroadcastProcess(int percentage) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(UploadService.ACTION_RESP);
        broadcastIntent.putExtra(TAG_INTENT_PROGRESS, percentage);

        try{
            int tmpUgcId = Integer.parseInt(ugcId);
            broadcastIntent.putExtra(TAG_INTENT_UGC_ID, tmpUgcId);
        }catch(Exception e){e.printStackTrace();}

        sendBroadcast(broadcastIntent);
    }

    /**
     * Done broadcast: the "done" extra holds its own key as its value, and no progress or id extra
     * is added.
     */
    private void sendBroadcastDone() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(UploadService.ACTION_RESP);
        broadcastIntent.putExtra(TAG_INTENT_DONE, TAG_INTENT_DONE);

        sendBroadcast(broadcastIntent);
    }

    /**
     * Takes effect only before the task starts or between chunks. A chunk already being sent still
     * completes and is counted.
     */
    public void setPause(boolean pause){
        isPause = pause;
    }
}
