/*
 * Shows the signed-in user's profile and their uploaded videos in a two-column grid, and tracks
 * uploads that are still running. Two POST requests carry the user id read from shared
 * preferences: one fills the name, photo and video count, and the other rebuilds the video list,
 * marking entries stored locally as paused. Each successful list response binds to UploadService,
 * and connecting starts its upload pool. Two broadcast receivers listen on the same action:
 * progress goes through the mId and mProgress fields to a runnable that updates one grid row, and
 * a "done" extra reloads the list and posts a notification. setPause unbinds or rebinds the
 * service, and the progress dialog shown at start is dismissed only by the video-list callbacks.
 */
package talvilix.app.netjalanjalan.view.activity.authentication;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.model.ProfileModel;
import talvilix.app.netjalanjalan.model.video.UGCProfileModel;
import talvilix.app.netjalanjalan.model.video.VideoUploadModel;
import talvilix.app.netjalanjalan.utils.Constants;
import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.utils.ImageLoader;
import talvilix.app.netjalanjalan.utils.SendTracker;
import talvilix.app.netjalanjalan.utils.UploadDataSource;
import talvilix.app.netjalanjalan.utils.UploadService;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.base.BaseUploadActivity;
import talvilix.app.netjalanjalan.view.adapter.video.RecyclerViewAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getSharedPref and getSharedPrefEditor, used below, are inherited through BaseUploadActivity.
 */
public class ProfileActivity extends BaseUploadActivity {

    private Context context;
    private Toolbar toolbar;

    private TextView textViewName, textViewVideos;
    private CircularImageView imageViewPhoto;

    private LinearLayout linearLayoutNoVideo, linearLayoutOverlay;

    /**
     * Read once in onCreate, with null when the "userId" preference is missing, and sent as the
     * "userid" parameter of both requests.
     */
    private String userId;
    /**
     * Null until the first profile response fills them; the edit menu item passes whatever they
     * hold at that moment.
     */
    private String name, email, phoneNumber, urlPhoto;
    private ProfileModel profileModel;

    private ProgressDialog pd;
    private ImageLoader imageLoader;

    RecyclerView rView;
    private GridLayoutManager lLayout;
    RecyclerViewAdapter rcAdapter;
    int videos;

    /**
     * Backs the grid adapter, so every change to it is followed here by a notify call on
     * rcAdapter.
     */
    private List<UGCProfileModel> listUGC = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_profile);

        setTitle("Profile");

        SendTracker sendTracker = new SendTracker();
        sendTracker.SendTrackers("profile");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pd = new ProgressDialog(this);
        pd.setMessage("Loading");

        // This must be set before the requests below are queued, because both getParams overrides
        // read it.
        userId = getSharedPref().getString("userId", null);

        // initComponent must run before getUserVideo, which calls notifyDataSetChanged on the
        // adapter it creates.
        initComponent();

        // Dismissed only in getUserVideo's callbacks; the profile request never closes it.
        pd.show();
        // onResume also runs right after onCreate on a first start, so the profile is requested
        // twice at launch.
        getProfileDetail();
        getUserVideo();

        // Both receivers are registered for the same action, so every broadcast on it reaches
        // both, and each reads only the extras it needs.
        uploadReceiver = new UploadReceiver();
        try {
            IntentFilter filter = new IntentFilter("id.codigo.utils.UploadService");
            registerReceiver(uploadReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        doneReceiver = new DoneReceiver();
        try {
            IntentFilter filterUpload = new IntentFilter("id.codigo.utils.UploadService");
            registerReceiver(doneReceiver, filterUpload);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // These calls throw if a receiver was never registered; the registrations in onCreate are
        // wrapped in catches, but these are not.
        unregisterReceiver(uploadReceiver);
        unregisterReceiver(doneReceiver);
        try {
            // Throws when no list response has bound the service yet, or a pause unbound it.
            unbindService(mConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes name, photo and count on every return, so changes saved in the edit screen
        // show up without reloading the video list.
        getProfileDetail();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initComponent() {
        linearLayoutNoVideo = (LinearLayout) findViewById(R.id.linear_layout_no_videos);
        linearLayoutNoVideo.setVisibility(View.GONE);

        textViewName = (TextView) findViewById(R.id.text_view_name);
        textViewVideos = (TextView) findViewById(R.id.text_view_video);
        imageViewPhoto = (CircularImageView) findViewById(R.id.image_view_photo);

        imageLoader = new ImageLoader(this);

        rView = (RecyclerView) findViewById(R.id.recycler_view);
        // The second argument sets two columns in the grid.
        lLayout = new GridLayoutManager(ProfileActivity.this, 2);
        rView.setHasFixedSize(true);
        rView.setLayoutManager(lLayout);

        rcAdapter = new RecyclerViewAdapter(ProfileActivity.this, listUGC);
        rcAdapter.setActivity(ProfileActivity.this);
        rView.setAdapter(rcAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;

            // No return here, so control falls through the empty default and the method returns
            // super.onOptionsItemSelected.
            case R.id.action_edit:
                Intent i = new Intent(ProfileActivity.this, EditProfileActivity.class);
                i.putExtra("name", name);
                i.putExtra("email", email);
                i.putExtra("phone_number", phoneNumber);
                i.putExtra("url_photo", urlPhoto);
                startActivity(i);

            default:
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Parses the user object and updates the header views and the "img_pp" preference; it only
     * queues the request, and the response arrives later on the main thread through Volley.
     */
    private void getProfileDetail() {
        ApplicationMain.getInstance().getRequestQueue();
        String url = "https://api.service.example/api/Users/listUser";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject objItem = obj.getJSONObject("items");
                            // A missing "items" or "users" key, or any missing field below, throws
                            // JSONException; the stack trace is printed and the views keep their
                            // old values.
                            JSONObject objUser = objItem.getJSONObject("users");

                            name = objUser.getString("name");
                            phoneNumber = objUser.getString("phone");
                            email = objUser.getString("email");
                            urlPhoto = objUser.getString("image_user");
                            int video = objUser.getInt("uploaded_video");

                            profileModel = new ProfileModel(name, email, phoneNumber, urlPhoto, video);

                            textViewName.setText(name);
                            // commit writes synchronously, so the stored photo URL is updated
                            // before the image loader starts.
                            getSharedPrefEditor().putString("img_pp", urlPhoto).commit();

                            imageLoader.DisplayImage(urlPhoto, imageViewPhoto);
                            // For example, an uploaded_video of 3 shows "3 videos".
                            textViewVideos.setText(video + " videos");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is left open here; only the video-list callbacks close it.
                Global.makeToast(ProfileActivity.this, "Volley Error", Toast.LENGTH_SHORT);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userId);
                return params;
            }
        };
        // In milliseconds: 30,000 ms is 30 seconds. With one retry and a backoff of 1.0, the
        // retry's timeout is the current timeout plus itself, 60,000 ms, so a stalled request
        // can hold for about a minute and a half in all.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }

    /**
     * Empties the grid at once, then rebuilds the list from the "listUGC" array of the response
     * and binds the upload service.
     */
    private void getUserVideo() {
        // Clearing and notifying before the request empties the grid right away, so old rows do
        // not stay visible while the reload is in progress.
        listUGC.clear();
        rcAdapter.notifyDataSetChanged();

        ApplicationMain.getInstance().getRequestQueue();
        String url = "https://api.service.example/api/ugc/listugc";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");

                            // Any status other than "1" skips parsing and only shows the
                            // empty-state layout.
                            if (status.equals("1")) {
                                JSONObject objItem = obj.getJSONObject("items");
                                JSONArray arrListUGC = objItem.getJSONArray("listUGC");
                                // The list is cleared again in the response because other calls to
                                // getUserVideo may have added rows since this request was sent.
                                listUGC.clear();
                                for (int i = 0; i < arrListUGC.length(); i++) {
                                    JSONObject objListUGC = arrListUGC.getJSONObject(i);
                                    String ugcId = objListUGC.getString("ugcid");
                                    String title = objListUGC.getString("title");
                                    String videoId = objListUGC.getString("videoid");
                                    String location = objListUGC.getString("location");
                                    String categoryId = objListUGC.getString("tm_category_categoryid");
                                    String datetimeAdd = objListUGC.getString("datetime_add");
                                    String datetimeDel = objListUGC.getString("datetime_delete");
                                    String datetimePublish = objListUGC.getString("datetime_publish");
                                    // This local shadows the field and holds the item's owner id;
                                    // the field that getParams sends is not changed.
                                    String userId = objListUGC.getString("tm_user_userid");
                                    String statusVideo = objListUGC.getString("status");
                                    String imageId = objListUGC.getString("tx_img_imgid");
                                    int moderasi = objListUGC.getInt("moderasi");

                                    UGCProfileModel ugcModel = new UGCProfileModel();
                                    ugcModel.setUgcId(ugcId);
                                    ugcModel.setTitle(title);
                                    ugcModel.setVideoId(videoId);
                                    ugcModel.setLocation(location);
                                    ugcModel.setCategoryId(categoryId);
                                    ugcModel.setDatetimeAdd(datetimeAdd);
                                    ugcModel.setDatetimeDelete(datetimeDel);
                                    ugcModel.setDatetimePublish(datetimePublish);
                                    ugcModel.setUserId(userId);
                                    ugcModel.setStatus(statusVideo);
                                    ugcModel.setImageId(imageId);
                                    ugcModel.setModerasi(moderasi);

                                    // Each item opens and closes its own data source to look up a
                                    // local upload record with the same ugc id.
                                    UploadDataSource uploadDataSource = new UploadDataSource(ApplicationMain.getInstance());
                                    uploadDataSource.open();
                                    VideoUploadModel selectedUpload = uploadDataSource.getByUgcId(ugcModel.getUgcId());

                                    // A row is marked paused only when a local record exists and
                                    // its status is exactly "isPause"; otherwise the model keeps
                                    // its default.
                                    if (selectedUpload != null)
                                        if (selectedUpload.getStatus().equals("isPause"))
                                            ugcModel.setPause(true);

                                    uploadDataSource.close();

                                    listUGC.add(ugcModel);
                                }

                                System.out.println("DATA UGC :" + listUGC.size() + " : " + arrListUGC.length() + " : ");

                                // Shown when the list is empty, hidden again when a reload brings
                                // videos. initComponent hides it at start.
                                if (arrListUGC.length() == 0) {
                                    linearLayoutNoVideo.setVisibility(View.VISIBLE);
                                } else {
                                    linearLayoutNoVideo.setVisibility(View.GONE);
                                }

                                pd.dismiss();

                                rcAdapter.notifyDataSetChanged();

                                System.out.println("DATA UGC2 :" + listUGC.size() + " : " + arrListUGC.length() + " : " + rcAdapter.getItemCount());
                            } else {
                                linearLayoutNoVideo.setVisibility(View.VISIBLE);
                                pd.dismiss();
                            }

                            // Runs after both branches, so any status that parses binds the
                            // service, but a JSONException skips the bind.
                            bindService();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Global.makeToast(ProfileActivity.this, "Volley Error", Toast.LENGTH_SHORT);
                            pd.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Global.makeToast(ProfileActivity.this, "Volley Error", Toast.LENGTH_SHORT);

                pd.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // "self" is sent as "1" together with the user id.
                params.put("self", "1");
                params.put("userid", userId);
                return params;
            }
        };
        // Same policy as getProfileDetail: a first attempt of 30,000 ms and one retry of
        // 60,000 ms.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }

    /**
     * getProfileDetail only queues a Volley request, so doInBackground returns almost at once,
     * long before any response, and onPostExecute adds nothing to the superclass.
     */
    public class LoadData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            getProfileDetail();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Replaced by the bound service instance in onServiceConnected; until then it holds a
     * separately constructed object.
     */
    private UploadService mUploadWorker = new UploadService();
    /**
     * Set on connect and cleared on disconnect by both connection objects.
     */
    private boolean mBound;
    private UploadReceiver uploadReceiver;
    private DoneReceiver doneReceiver;
    /**
     * The connection object passed to bindService, and the one unbound by setPause(true) and
     * onDestroy; setPause(false) replaces it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            System.out.println("onServiceConnected");

            UploadService.UploadBinder binder = (UploadService.UploadBinder) service;
            mUploadWorker = binder.getService();
            mBound = true;

            // The pool is started on every connection, so each rebind after a list load or an
            // unpause starts it again.
            mUploadWorker.runPoolUpload();
        }

        public void onServiceDisconnected(ComponentName arg0) {
            System.out.println("onServiceDisconnected");
            mBound = false;
        }
    };

    /**
     * True sets the static pause flags and unbinds the current connection. False swaps in a new
     * connection with the same callbacks and binds it, and it does not reset either flag.
     */
    public void setPause(boolean isPause) {
        if (isPause) {
            System.out.println("ANDI PAUSE");
            Constants.isPause = isPause;
            UploadService.isPause2 = isPause;

            if (mConnection == null) {
                System.out.println("SERVICE NULL");
            } else
                System.out.println("SERVICE NOT NULL");

            try {

                // unbindService throws when this connection is not currently bound, for example on
                // a second pause in a row; the catch shows "Please wait" instead.
                unbindService(mConnection);

            } catch (Exception e) {
                e.printStackTrace();

                Global.makeToast(getApplicationContext(), "Please wait", Toast.LENGTH_SHORT);
            }

        } else {
            try {

                // From here on, bindService, a later pause and onDestroy all use this new object.
                mConnection = new ServiceConnection() {
                    public void onServiceConnected(ComponentName className, IBinder service) {
                        System.out.println("onServiceConnected");
                        UploadService.UploadBinder binder = (UploadService.UploadBinder) service;
                        mUploadWorker = binder.getService();
                        mBound = true;
                        mUploadWorker.runPoolUpload();
                    }

                    public void onServiceDisconnected(ComponentName arg0) {
                        System.out.println("onServiceDisconnected");
                        mBound = false;
                    }
                };

                bindService();

            } catch (Exception e) {
                e.printStackTrace();

                Global.makeToast(getApplicationContext(), "Please wait", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running, and onServiceConnected then
     * starts the upload pool.
     */
    private void bindService() {

        Intent intent = new Intent(this, UploadService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Written by UploadReceiver and read by uploadRunnable, so the runnable always sees the latest
     * broadcast values rather than the method arguments.
     */
    public int mId = 0;

    public int mProgress = 0;

    /**
     * Both arguments are ignored; the posted runnable reads mId and mProgress instead.
     */
    public void updateUploadProgress(int progress, String indicator) {
        runOnUiThread(uploadRunnable);
    }

    private Runnable uploadRunnable = new Runnable() {
        public void run() {
            try {
                Log.i("UploadActivity", "run update UI");
                int i = 0;
                UGCProfileModel ugc = null;
                for (i = 0; i < listUGC.size(); i++) {
                    // Ids are compared as strings: an mId of 42 matches a row whose ugcId is "42".
                    // Only the first match is updated, and if nothing matches, nothing changes.
                    if (listUGC.get(i).getUgcId().equals(mId + "")) {
                        listUGC.get(i).setProgress(mProgress);
                        ugc = listUGC.get(i);
                        System.out.println("PROG 1 " + ugc.getProgress());
                        ugc.setProgress(mProgress);
                        // Notifying one position redraws only that cell instead of rebinding the
                        // whole grid.
                        rcAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the "progress" and "ugcid" extras, stores them in shared fields and in
     * Constants.UGCID, then refreshes the matching row.
     */
    private class UploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                int progress = intent.getExtras().getInt("progress");
                Log.i("UploadActivity", "progress:" + progress);
                // Bundle.getInt returns 0 for a missing key, so a broadcast without these extras
                // is handled as id 0 with progress 0.
                int id = intent.getExtras().getInt("ugcid");
                Log.i("UploadActivity", "id:" + id);

                System.out.println("BISMILLAH " + id + " - " + progress);

                mProgress = progress;
                mId = id;
                Constants.UGCID = String.valueOf(id);

                updateUploadProgress(progress, progress + " %");


                // At exactly 100 the service is asked to stop; any other value leaves it running.
                if (progress == 100) {
                    stopService(new Intent(ProfileActivity.this, UploadService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the video list and posts a notification when the "done" extra equals "done".
     */
    private class DoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String done = intent.getExtras().getString("done");

                // Without a "done" extra, getString returns null and equals throws a
                // NullPointerException, which the catch absorbs, so progress broadcasts pass
                // through harmlessly.
                if (done.equals("done")) {
                    // The reload also clears the grid and rebinds the service once the new list
                    // arrives.
                    getUserVideo();

                    showNotification(ProfileActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a notification that plays the default notification sound and reopens this activity
     * when tapped; setAutoCancel removes it after the tap.
     */
    private void showNotification(Context context) {
        // Request code 0 and flags 0 are passed to PendingIntent.getActivity for each
        // notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, ProfileActivity.class), 0);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("NetJalanJalan")
                        .setSound(alarmSound)
                        .setContentText("Your video has been uploaded. Check out your profile");

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id of 1 means each completed upload replaces the previous notification instead
        // of adding another.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
