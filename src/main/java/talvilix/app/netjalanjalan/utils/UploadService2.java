/*
 * Uploads the record marked "isRunning" in chunks and then registers it. onStart calls
 * getVideoToUpload, which reads the local upload table, copies the chosen row's upload URL,
 * session id, file path and acknowledged byte count into fields, clears Constants.isPause and runs
 * UploadTask. Upload sends one chunk through a shared file handle and calls itself for the next,
 * so the chain ends on the last chunk, a pause flag or an error. Each accepted chunk goes through
 * updateProgress, which stores or deletes the record and broadcasts a percentage. onPostExecute
 * then calls CreateVideo or clears Constants.isRunning and stops.
 */
package talvilix.app.netjalanjalan.utils;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
 * Started-service variant that cannot be bound, since onBind returns null. onStart picks the
 * record marked "isRunning" and uploads it in 200 KiB chunks, one recursive Upload call per chunk.
 * It then registers the URL unless Constants.isPause is set or the file did not go whole.
 */
public class UploadService2 extends Service {
    private File tmpFile;
    /**
     * File length in bytes, reset to the length read inside Upload after each accepted chunk.
     */
    private int tmpFileSize;
    /**
     * Bytes the server has accepted; the recursive chain resumes from this value.
     */
    private int tmpBytesWritten;
    private List<VideoUploadModel> videoUploadList = new ArrayList<>();
    /**
     * Never set in this class, so only Constants.isPause can stop the chain.
     */
    private boolean isPause = false;
    private String sessionId;
    private VideoUploadModel selectedUpload;
    /**
     * Self reference set in onStart. onPostExecute stops the service through it.
     */
    private UploadService2 service;

    String urlUpload = "";
    String userId = "";
    String ugcId = "0";
    String urlVideo = "";
    String urlVideo2 = "";
    int id = 0;

    public static boolean isPause2 = false;
    public static boolean isRunning = false;

    /**
     * The same action string as UploadService, so a receiver registered for it gets progress from
     * either service.
     */
    public static final String ACTION_RESP =
            "id.codigo.utils.UploadService";

    public static final String TAG_INTENT_PROGRESS = "progress";
    public static final String TAG_INTENT_UGC_ID = "ugcid";


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        this.service = this;
        getVideoToUpload();
        // Set after the task has been queued. onPostExecute clears it only on the path that does
        // not register the video.
        Constants.isRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.print("TRACE service android stopped");
    }

    public boolean isUploadComplete() {
        return tmpBytesWritten == tmpFileSize;
    }

    /**
     * Sends the chunk at offset and, when more remains and no pause is set, calls itself with the
     * next offset. Call depth grows with the chunks left: 512000 bytes from 0 nests 3 calls. It
     * returns this level's response text; the results of deeper calls are discarded.
     */
    private String Upload(RandomAccessFile randomAccessFile, int offset) {
        String answer = "";
        try {
            HttpURLConnection conn=null;
            // 200 KiB per request: 204800 bytes, with a shorter last chunk.
            int chunkSize = 200 * 1024;

            // The total is read from the shared handle on every call, so Content-Range follows the
            // current file length.
            int size = (int) randomAccessFile.length();
            int bufferingSize = Math.min(chunkSize, size - offset);
            byte[] blob = new byte[bufferingSize];
            try {
                randomAccessFile.seek(offset);
                randomAccessFile.read(blob, 0, bufferingSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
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
                // The range is inclusive: offset 409600 of 512000 gives "bytes
                // 409600-511999/512000".
                conn.setRequestProperty("Content-Range", "bytes " + (offset) + "-" + (offset + bufferingSize - 1) + "/" + size);
                conn.setRequestProperty("Session-ID", sessionId);
                System.out.println("Content-Range:bytes " + (offset) + "-" + (offset + bufferingSize - 1) + "/" + size);
                System.out.println("HEADER : " + conn.getRequestMethod());
                DataOutputStream dos1 = new DataOutputStream(conn.getOutputStream());
                dos1.write(blob);
                dos1.flush ();
                dos1.close ();

            } catch (MalformedURLException e) {
                System.err.println("error1: " + e.getMessage());
                return answer;
            } catch (IOException e) {
                // Other send errors fall through, and the response is still read below.
                System.err.println("error2: " + e.getMessage());
            }

            System.out.println("responnse code " + conn.getResponseCode());
            System.out.println("response message " + conn.getResponseMessage());


            try {
                // An error status makes getInputStream throw. That ends the chain at the catch
                // below without counting the chunk, and the handle stays open until UploadTask's
                // try-with-resources closes it.
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = "";
                answer = "";
                while ((line = responseStreamReader.readLine()) != null) {
                    answer = answer + line + "\n";
                }
                responseStreamReader.close();
                System.out.println("answer after upload:" + answer);
                try {
                    JSONObject obj = new JSONObject(answer);
                    // A response without "url" keeps the earlier value, so the URL from the last
                    // parsed response is the one registered.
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

                updateProgress();

                // blob.length equals bufferingSize, so this matches the offset just stored.
                int nextOffset = offset + blob.length;

                System.out.println("Is pause " + Constants.isPause);

                // Two pause sources are checked: the instance flag and Constants.isPause, which
                // getVideoToUpload clears before the task starts.
                if (nextOffset < size && !isPause && !Constants.isPause){
                    // the chunk is sent: its buffer is not kept while the next ones go
                    blob = null;
                    Upload(randomAccessFile, nextOffset);
                }else{
                    tmpBytesWritten = nextOffset;
                    tmpFileSize =  size;
                    // Closing here is followed by the close from UploadTask's try-with-resources.
                    // A second close on RandomAccessFile has no effect.
                    randomAccessFile.close();
                    updateProgress();
                    System.out.println("IS PAUSE TRUEEEE, SERVICE STOP");
                }
            }catch (IOException ioex){
                System.err.println("error3: " + ioex);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // On a malformed URL this returns the initial value, before any progress is stored.
        return answer;
    }

    public class UploadTask extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String[] params) {
            // The handle opened here is the one every recursive Upload call reads, and it is
            // closed when the whole chain returns.
            try (RandomAccessFile tmpRandomAccessFile = new RandomAccessFile(tmpFile, "r")) {
                if (!isPause) {
                    // A record whose bytes already equal the file length reports 100 %, which
                    // deletes it without sending anything.
                    if (isUploadComplete()) {
                        updateProgress();
                    } else {
                        // Returns only after the whole recursive chain has finished, failed or
                        // paused. It goes on from the bytes the server already acknowledged.
                        Upload(tmpRandomAccessFile, tmpBytesWritten);
                        System.out.println("SUCCESS Stopping");
                    }
                } else {
                    // Reached only when the instance isPause is set, which nothing in this class
                    // does.
                    stopSelf();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String o) {
            System.out.println("On POST EXECUTE");
            super.onPostExecute(o);
            // Registered only when the whole file went and no pause stopped it. Else the running
            // flag is cleared and the service stops.
            if(!Constants.isPause && isUploadComplete()) {
                System.out.println("DEBUG CREATE VIDEO");
                CreateVideo(urlVideo2, ugcId);
            }else{
                System.out.println("DEBUG POST STOP");
                Constants.isRunning = false;
                service.stopSelf();
                stopSelf();
            }
        }
    }

    /**
     * Posts url and id as form parameters to a different create endpoint, with Basic auth from the
     * same string resource. A response is only logged here: no done broadcast is sent, and
     * Constants.isRunning is left set on this path.
     */
    private void CreateVideo(final String url, final String id) {
        System.out.println("TRACE CREATE VIDEO");
        RequestQueue queue = ApplicationMain.getInstance().getRequestQueue();
        String urlCreate = "https://dev-api.upload-test.example/upload/create";

        StringRequest req = new StringRequest(Request.Method.POST, urlCreate,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // response
                        System.err.println(response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.err.println("RESPONSE "+obj);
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
                // NO_WRAP keeps the encoded credentials on one line for the header.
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

        // Added straight to the application's queue, with no tag.
        queue.add(req);
    }

    private void updateProgress() {
        // Rounded up, so 204800 of 512000 gives 40. 511999 of 512000 would give 100: it shows
        // as 99, so the record is only deleted once every byte is written.
        float value =  tmpBytesWritten/(float)tmpFileSize;
        float percentage =  value * 100;

        percentage = (float) Math.ceil(percentage);

        if(percentage>=100 && tmpBytesWritten != tmpFileSize){
            percentage =  99;
        }else if(percentage>100 && tmpBytesWritten == tmpFileSize){
            percentage =  100;
        }

        // Below 100 the new offset is saved for resuming. At 100 the record is removed and the
        // service is asked to stop, while onPostExecute still runs afterwards.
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

        sendBroadcastProcess((int) percentage);
    }

    /**
     * Progress broadcast: percentage under "progress", plus the video id when it parses as an int.
     */
    private void sendBroadcastProcess(int percentage) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(UploadService2.ACTION_RESP);
        broadcastIntent.putExtra(TAG_INTENT_PROGRESS, percentage);

        try{
            int tmpUgcId = Integer.parseInt(ugcId);
            broadcastIntent.putExtra(TAG_INTENT_UGC_ID, tmpUgcId);
        }catch(Exception e){e.printStackTrace();}

        sendBroadcast(broadcastIntent);
    }

    /**
     * Called from onStart on the main thread. It picks the first row whose status is "isRunning",
     * fills the shared fields and starts UploadTask, or stops the service when nothing qualifies.
     */
    private void getVideoToUpload() {
        //get the data what needs to be uploaded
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
                // The chain resumes from the bytes the server already acknowledged.
                tmpBytesWritten = (int) selectedUpload.getBytesWritten();
                // Clears the shared pause flag, so an earlier pause does not stop this upload at
                // its first chunk.
                Constants.isPause = false;
                new UploadTask().execute();
            } else{
                System.out.println("there is nothing to upload, stopping the service...");
                stopSelf();
            }
        }else{
            System.out.println("there is nothing to upload, stopping the service...");
            // An empty table stops the service the same way as a table with no row marked
            // "isRunning".
            stopSelf();
        }
    }
}
