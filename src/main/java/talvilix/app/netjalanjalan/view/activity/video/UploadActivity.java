/*
 * Runs the video upload screen. It reads the post's title, description, coordinates, category,
 * campaign and video path from shared preferences, then POSTs them to the server to get an upload
 * address. On success it stores a new upload row in the local database, then binds to and starts
 * UploadService. A broadcast receiver registered in onCreate takes progress values from intents
 * and drives the progress bar and percentage text, and it shows UploadSuccessFragment once a value
 * reaches 100. The row is inserted before bindService is called, so it already exists when the
 * connection callback calls runPoolUpload.
 */
package talvilix.app.netjalanjalan.view.activity.video;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.model.video.VideoUploadModel;
import talvilix.app.netjalanjalan.utils.Constants;
import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.utils.NetworkStateReceiver;
import talvilix.app.netjalanjalan.utils.SendTracker;
import talvilix.app.netjalanjalan.utils.UploadDataSource;
import talvilix.app.netjalanjalan.utils.UploadService;
import talvilix.app.netjalanjalan.utils.UploadService2;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.authentication.ProfileActivity;
import talvilix.app.netjalanjalan.view.activity.base.BaseUploadActivity;
import talvilix.app.netjalanjalan.view.fragment.base.BaseFragment;
import talvilix.app.netjalanjalan.view.fragment.video.UploadSuccessFragment;

import org.json.JSONObject;

/**
 * The network state callbacks are empty, so connectivity changes have no effect on this screen.
 */
public class UploadActivity extends BaseUploadActivity implements NetworkStateReceiver.NetworkStateReceiverListener {

    private FrameLayout frameLayout;
    VideoView videoViewUpload;
    /**
     * These are filled from preferences in onCreate and from the server answer in getUrlUpload.
     * newURL is the address the stored upload row carries.
     */
    String urlUpload ,urlUpload2, title, description, latitude, longitude, location,userId;
    ProgressBar pb;
    TextView textView;
    String fileUri;
    int categoryId,campaignId;
    JSONObject objItems;
    ProgressDialog pd;
    String result, newURL;
    /**
     * Starts empty and is replaced by the server's ugcid before insertVideo copies it into the
     * row.
     */
    String ugcId = "";
    Button btnProfile;
    /**
     * Highest progress seen so far. updateUploadProgress only ever raises it.
     */
    int mProgress = 0;
    private boolean mBound;
    private UploadService mUploadWorker;
    private ServiceConnection mConnection = null;
    /**
     * Ensures runPoolUpload is called at most once, even if onServiceConnected runs again after a
     * disconnect on the same connection.
     */
    private boolean isAlreadyAdded = false;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        // The tracked path is built from Constants.source, so one screen reports under each source
        // value.
        SendTracker sendTracker = new SendTracker();
        sendTracker.SendTrackers("upload/"+ Constants.source+"/uploading");

        textView= (TextView) findViewById(R.id.text_view_progress);
        frameLayout = (FrameLayout) findViewById(R.id.content);
        pb = (ProgressBar)findViewById(R.id.progressBar);
        // The dialog starts non-cancelable; getUrlUpload makes it cancelable when it shows it.
        pd = new ProgressDialog(UploadActivity.this);
        pd.setCancelable(false);
        pd.setMessage("Loading..");

        videoViewUpload = (VideoView)findViewById(R.id.loading_upload_video);
        btnProfile = (Button) findViewById(R.id.btn_profile);

        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // finish runs before the profile screen starts, so this screen is no longer on the
                // back stack when the user returns from the profile.
                finish();
                Intent i = new Intent(UploadActivity.this, ProfileActivity.class);
                startActivity(i);
            }
        });
        // Missing string preferences come back as null and missing ints as 0. getParams sends
        // these values as they are.
        userId = getSharedPref().getString("userId", null);

        String url = "android.resource://" + getPackageName() + "/" + R.raw.video_upload;
        pb.setProgress(0);

        location = getSharedPref().getString("locationpost", null);

        categoryId = getSharedPref().getInt("category", 0);
        campaignId = getSharedPref().getInt("campaign",0);

        latitude = getSharedPref().getString("latitude", null);
        longitude = getSharedPref().getString("longitude", null);
        title = getSharedPref().getString("title", null);
        description = getSharedPref().getString("description", null);
        fileUri = getSharedPref().getString("urlvideofromgallery", null);

        UploadDataSource uploadDataSource = new UploadDataSource(getApplicationContext());
        uploadDataSource.open();
        List<VideoUploadModel> videoUploadList = uploadDataSource.getList();
        uploadDataSource.close();

        // Zero or one stored upload rows let the request go ahead; two or more show the toast and
        // close the screen. finish does not return early, so the receiver below is still
        // registered and is later unregistered in onDestroy.
        if (videoUploadList.size() > 1){
            Global.makeToast(UploadActivity.this, "Sorry you can't upload video", Toast.LENGTH_SHORT);
            UploadActivity.this.finish();
        } else {
            getUrlUpload();
        }
        try {

            // Only broadcasts whose action equals this exact string reach UploadReceiver.
            IntentFilter filter = new IntentFilter("id.codigo.utils.UploadService");

            mReceiver = new UploadReceiver();
            registerReceiver(mReceiver, filter);

        } catch (Exception e){
            e.printStackTrace();
        }

        // The bar is shown at 0 before any progress arrives.
        videoViewUpload.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
    }


    /**
     * Makes the content container visible and replaces whatever it holds. The commit is
     * asynchronous, so the fragment appears on a later frame.
     */
    private void setFragment(BaseFragment fragment) {
        frameLayout.setVisibility(View.VISIBLE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed already closes the screen. Only when the service was started does
        // going back also open the profile screen.
        if(isServiceStarted == true){
            finish();
            Intent i = new Intent(UploadActivity.this, ProfileActivity.class);
            startActivity(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mConnection stays null unless the server answered with a usable upload address, and
        // unbindService then throws. Because unregister runs first, an exception from it also
        // skips the unbind, and the empty catch hides both.
        try
        {
            unregisterReceiver(mReceiver);
            unbindService(mConnection);

        } catch (Exception e) {

        }
    }

    /**
     * Set to true only in the success path, after the service has been bound and started.
     */
    boolean isServiceStarted = false;

    /**
     * Sends the post details as a form POST with Basic authorization. The response either sets up
     * the upload row and the service, or leaves the screen with a toast.
     */
    private void getUrlUpload(){

        pd.show();
        // The user can cancel while the request runs, because only the server's answer, or its
        // failure, dismisses the dialog in code.
        pd.setCancelable(true);

        ApplicationMain.getInstance().getRequestQueue();
        String url = "https://api.travelapp.example/api/upload/request";
        // Volley delivers both listeners on the main thread, which is why they change views and
        // the dialog directly.
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.err.println("RESPONSE :S" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    System.err.println("response "+obj.toString());

                    // The answer must hold an items object with upload_url and ugcid. A missing
                    // key throws JSONException, which reaches the catch below, so no row is
                    // inserted and the service is not started.
                    objItems = obj.getJSONObject("items");
                    String url = objItems.getString("upload_url");
                    ugcId = objItems.getString("ugcid");

                    urlUpload = url.replaceAll("\\/","/");
                    urlUpload2 = urlUpload;
                    // Every occurrence of upload? becomes rupload?; for example, …/upload?id=7
                    // becomes …/rupload?id=7.
                    newURL = urlUpload2.replace("upload?","rupload?");

                    System.err.println("URL UPLOAD " + newURL);

                    // The row has to exist before the connection callback asks the service to run
                    // its pool.
                    insertVideo();

                    // The connection is stored in a field so that onDestroy can unbind it.
                    mConnection = new ServiceConnection() {

                        @Override
                        public void onServiceConnected(ComponentName className,
                                                       IBinder binder) {
                            System.out.println("onServiceConnected");
                            // The cast relies on the service returning UploadBinder; any other
                            // binder type throws ClassCastException here.
                            UploadService.UploadBinder b = (UploadService.UploadBinder) binder;
                            mUploadWorker = b.getService();
                            mBound = true;

                            if (!isAlreadyAdded) {
                                mUploadWorker.runPoolUpload();
                                isAlreadyAdded = true;
                            }
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName className) {
                            System.out.println("onServiceDisconnected");
                            mBound = false;
                        }
                    };

                    System.out.println("Running service Upload Activity");

                    Intent intent = new Intent(UploadActivity.this,
                            UploadService.class);
                    // Binding with BIND_AUTO_CREATE and also starting the service means that,
                    // under Android's rules, it keeps running after onDestroy unbinds until
                    // something stops it.
                    bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                    startService();

                    btnProfile.setVisibility(View.VISIBLE);
                    pd.dismiss();

                    isServiceStarted = true;

                    videoViewUpload.start();
                }catch (Exception e){
                    pd.dismiss();
                    Global.makeToast(UploadActivity.this, "Sorry you can't upload video", Toast.LENGTH_SHORT);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                System.err.println("DINI " + error+": "+error.getMessage()+" - "+error.getCause());
                error.printStackTrace();
                pd.dismiss();
                Global.makeToast(UploadActivity.this, "Sorry you can't upload video", Toast.LENGTH_SHORT);
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The credentials come from a string resource and are encoded with NO_WRAP, so the
                // header value holds no line breaks. getBytes uses the platform default charset.
                String credentials = ApplicationMain.getInstance().getString(R.string.api_credentials_upload_request);
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // lat and lng pass through String.valueOf, so a missing preference is sent as the
                // text null. categoryid and campaignid fall back to 0, and platformid is always 1.
                Map<String, String> params = new HashMap<String, String>();
                params.put("title", title);
                params.put("lat", String.valueOf(latitude));
                params.put("lng", String.valueOf(longitude));
                params.put("desc", description);
                params.put("userid", userId);
                params.put("categoryid", String.valueOf(categoryId));
                params.put("platformid", "1");
                params.put("location", location);
                params.put("campaignid",String.valueOf(campaignId));
                return params;
            }
        };

        // 30,000 ms is 30 seconds for each attempt, with Volley's default retry count and
        // backoff.
        int socketTimeout = 30000;
        // With these settings a slow server can keep the dialog up for several 30-second attempts
        // before the error listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req,
                "NETJalanJalan");
    }

    /**
     * Shows the dialog and runs getUrlUpload from doInBackground. After the task ends, a new
     * thread waits 10,000 ms (10 s) and then repeats the binding, service start and view changes
     * that the response callback performs.
     */
    public class GetURLUpload extends AsyncTask <String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.show();

        }

        @Override
        protected String doInBackground(String... strings) {

            getUrlUpload();
            // result is never assigned in this class, so doInBackground returns null.
            return result;
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);
            try {

                Thread timer = new Thread(){
                    public void run(){
                        try {
                            sleep(10000);

                            mConnection = new ServiceConnection() {

                                @Override
                                public void onServiceConnected(ComponentName className,
                                                               IBinder binder) {
                                    System.out.println("onServiceConnected");
                                    UploadService.UploadBinder b = (UploadService.UploadBinder) binder;
                                    mUploadWorker = b.getService();
                                    mBound = true;

                                    if (!isAlreadyAdded) {
                                        mUploadWorker.runPoolUpload();
                                        isAlreadyAdded = true;
                                    }
                                }

                                @Override
                                public void onServiceDisconnected(ComponentName className) {
                                    System.out.println("onServiceDisconnected");
                                    mBound = false;
                                }
                            };

                            System.out.println("Running service Upload Activity");

                            Intent intent = new Intent(UploadActivity.this,
                                    UploadService.class);
                            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                            startService();

                            btnProfile.setVisibility(View.VISIBLE);
                            pd.dismiss();
                            videoViewUpload.start();

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };

                timer.start();

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the base context with UploadService, the same class that getUrlUpload binds to.
     */
    public void startService() {
        startService(new Intent(getBaseContext(), UploadService.class));
    }

    public void stopService() {
        stopService(new Intent(getBaseContext(), UploadService2.class));
    }

    @Override
    public void networkAvailable() {

    }

    @Override
    public void networkUnavailable() {

    }

    /**
     * Only increases are applied. If mProgress is 40, a report of 35 is ignored, while 55 sets
     * mProgress to 55 and posts the runnable. runOnUiThread runs it at once when called on the
     * main thread.
     */
    public void updateUploadProgress(int progress, String indicator) {
        if (progress > mProgress) {
            mProgress = progress;

            runOnUiThread(uploadRunnable);
        }
    }

    /**
     * Reads mProgress when it runs rather than when it was posted, so several quick reports show
     * the latest value.
     */
    private Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // set values
                Log.i("UploadActivity", "run update UI");

                pb.setProgress(mProgress);
                textView.setText(mProgress+" %" );


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Random random = new Random();

    /**
     * Builds a row with zero bytes written, zero file size, status isRunning, the gallery path and
     * newURL. It then opens, inserts and closes the data source in one call. The session id is a
     * random int passed through Math.abs.
     */
    private void insertVideo() {

        VideoUploadModel vum = new VideoUploadModel();
        vum.setVideoId(ugcId);
        vum.setUrlUpload(newURL);
        vum.setBytesWritten(0.0);
        vum.setFileSize(0.0);
        vum.setSessionId(String.valueOf(Math.abs(random.nextInt())));
        vum.setVideoPath(fileUri);
        vum.setStatus("isRunning");

        UploadDataSource uploadDataSource = new UploadDataSource(getApplicationContext());
        uploadDataSource.open();
        uploadDataSource.insert(vum);
        uploadDataSource.close();
        System.out.println("1712 INSERT NEW VIDEO TO DB");

    }

    /**
     * Receiving progress upload
     */
    private class UploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extras bundle throws NullPointerException, which the catch below
                // handles. A missing progress key reads as 0.
                int progress = intent.getExtras().getInt("progress");
                System.out.println("1712 PROGRESS PROFILE ACTIVITY " + progress);
                // Displaying upload progress
                if (progress < 100) {
                    // The views are also set directly from the broadcast value. After 50, a report
                    // of 30 leaves mProgress at 50 but shows 30 %.
                    updateUploadProgress(progress, progress + " %");
                    textView.setText(progress + " %");
                    pb.setProgress(progress);
                } else {
                    // Any value of 100 or more counts as finished: both the bar and the video view
                    // are hidden, and the success fragment fills the container.
                    textView.setText("DONE");
                    pb.setProgress(100);
                    videoViewUpload.setVisibility(View.GONE);
                    pb.setVisibility(View.GONE);
                    setFragment(UploadSuccessFragment.newInstance());
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
