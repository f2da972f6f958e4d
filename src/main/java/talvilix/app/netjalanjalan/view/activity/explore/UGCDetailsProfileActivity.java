/*
 * Shows one user-made video post and its details. onCreate shows a modal progress dialog, reads
 * the post id from the "ugcid" intent extra, binds the views and chooses the event_source value.
 * getUGCDetails then posts both values through the app-wide Volley queue. The response listener
 * reads the first entry of items.listUGC into fields, hands the video id to the Dailymotion web
 * player with autoplay, turns the add time into a relative string and fills the text views. The
 * success, bad-status, JSON-error and network-error paths each close the dialog, and leaving the
 * screen loads about:blank into the player.
 */
package talvilix.app.netjalanjalan.view.activity.explore;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dailymotion.websdk.DMWebVideoView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.model.UGCDetailModel;
import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.utils.TimeAgo;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UGCDetailsProfileActivity extends BaseActivity{

    private DMWebVideoView mVideoView;

    private int likes;
    private int liked;
    private int views;
    /**
     * ugcId through datetime are overwritten from the first listUGC entry on each successful
     * response, and the views are filled from them.
     */
    private int ugcId;
    private int categoryId;
    private int peopleId;
    private String name;
    private String title;
    private String description;
    private String videoId;
    private String category;
    private String location;
    private String datetime;
    private String peopleImg;
    private String peopleName;
    private String campaignId;
    private String campaign;

    private TextView textViewTitle;
    private TextView textViewName;
    private TextView textViewDesc;
    private TextView textViewTime;
    private TextView textViewCategory;
    private TextView textViewCampaign;
    /**
     * Shown in onCreate and closed only by the response and error listeners.
     */
    ProgressDialog pd;
    /**
     * Comes from the "ugcid" intent extra and is sent unchanged as the "ugcid" form field.
     */
    String ugcIdStr;
    /**
     * The stored "userId" preference when authenticated, otherwise "0"; it is sent as
     * event_source. If the preference is missing, the getString default makes it null.
     */
    String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugcdetails_profile);
        pd = new ProgressDialog(this);
        pd.setMessage("Loading");
        pd.show();
        // Without cancel, back cannot close the dialog, so it stays up until a listener dismisses
        // it.
        pd.setCancelable(false);
        ugcIdStr = getIntent().getStringExtra("ugcid");
        // Must run before the request is queued, because the response listener writes straight
        // into these views and the player.
        initComponent();

        if(PreferenceHelper.getInstance().isAuthenticated()){
            userId = getSharedPref().getString("userId", null);
        }else {
            userId = "0";
        }

        // Returns at once; the views are filled later, when Volley delivers the response on its
        // listener.
        getUGCDetails();
    }

    private void initComponent() {
        mVideoView = (DMWebVideoView) findViewById(R.id.dmWebVideoView);
        textViewTitle = (TextView) findViewById(R.id.text_view_title);
        textViewName = (TextView) findViewById(R.id.text_view_name);
        textViewDesc = (TextView) findViewById(R.id.text_view_description);
        textViewTime = (TextView) findViewById(R.id.text_view_time);
        textViewCampaign = (TextView) findViewById(R.id.text_view_campaign);
        textViewCategory = (TextView) findViewById(R.id.text_view_category);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turning autoplay off and loading a blank page stops the web player's page from
        // continuing to play after the screen closes.
        mVideoView.setAutoPlay(false);
        mVideoView.loadUrl("about:blank");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back blanks the player here too, so it stops even before onDestroy runs.
        mVideoView.setAutoPlay(false);
        mVideoView.loadUrl("about:blank");
    }

    private void getUGCDetails() {
        ApplicationMain.getInstance().getRequestQueue();
        String url ="https://api.travelapp.example/api/ugc/listUGCdetails";

        // A POST whose form body comes from getParams below.
        StringRequest req =new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println("RANI "+obj);
                    // "items" is read before status is checked, so a response without it goes to
                    // the JSONException branch whatever its status.
                    JSONObject objItems = obj.getJSONObject("items");
                    if(obj.getString("status").equals("1")) {
                        JSONArray arrlistPoi = objItems.getJSONArray("listUGC");
                        // Only index 0 is read. An empty listUGC makes getJSONObject throw, which
                        // ends in the JSONException toast.
                        JSONObject objListPoi = arrlistPoi.getJSONObject(0);

                        // Each getInt or getString throws JSONException when its key is absent, so
                        // one missing field skips every view update and shows the error toast.
                        ugcId = objListPoi.getInt("ugcid");
                        title = objListPoi.getString("title");
                        name = objListPoi.getString("username");
                        description= objListPoi.getString("description");
                        videoId= objListPoi.getString("videoid");
                        location= objListPoi.getString("location");
                        category= objListPoi.getString("category_name");
                        campaign= objListPoi.getString("campaign_name");
                        campaignId= objListPoi.getString("tm_campaignid");
                        categoryId= objListPoi.getInt("tm_category_categoryid");
                        datetime= objListPoi.getString("datetime_add");

                        mVideoView.setVideoId(videoId);
                        mVideoView.setAutoPlay(true);

                        // The pattern must match datetime_add exactly. An unparseable value is
                        // caught below, leaves textViewTime empty and still lets the other views
                        // fill.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                             Date mDate = sdf.parse(datetime);
                             long timeInMilliseconds = mDate.getTime();
                             System.out.println("Date in milli :: " + timeInMilliseconds);
                             TimeAgo timeAgo = new TimeAgo(UGCDetailsProfileActivity.this);
                             timeAgo.timeAgo(timeInMilliseconds);
                             // The "" + turns the TimeAgo result into the text shown.
                             textViewTime.setText("" + timeAgo.timeAgo(timeInMilliseconds));

                        } catch (ParseException e) {
                             e.printStackTrace();
                        }

                        UGCDetailModel ugcDetailModel = new UGCDetailModel();
                        ugcDetailModel.setUgcId(ugcId);
                        ugcDetailModel.setTitle(title);
                        ugcDetailModel.setDescription(description);
                        ugcDetailModel.setVideoId(videoId);
                        ugcDetailModel.setLocation(location);
                        ugcDetailModel.setCategory(category);
                        ugcDetailModel.setCategoryId(categoryId);
                        ugcDetailModel.setDatetime(datetime);
                        ugcDetailModel.setViews(views);
                        ugcDetailModel.setLikes(likes);
                        ugcDetailModel.setLiked(liked);

                        textViewTitle.setText(title);
                        textViewName.setText("By "+name+" on "+category);
                        textViewCategory.setText(category);
                        textViewName.setText(name);
                        textViewDesc.setText(""+description);
                        textViewCampaign.setText(campaign);

                        // The dialog is closed only after every view is filled, so the user never
                        // sees a half-filled screen behind it.
                        pd.dismiss();
                    }else {
                        // A status other than "1" shows the same toast as a parse failure.
                        Global.makeToast(UGCDetailsProfileActivity.this, "Can't get UGC details",Toast.LENGTH_SHORT);
                        pd.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("UGC DETAIL "+e.getCause());
                    Global.makeToast(UGCDetailsProfileActivity.this, "Can't get UGC details",Toast.LENGTH_SHORT);
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout closes the dialog without a message.
                pd.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ugcid", ugcIdStr);
                params.put("event_source", userId);
                return params;
            }
        };

        // The timeout is in milliseconds: 30000 ms is 30 s for the first attempt, with 1 retry
        // and a backoff of 1.0, so the retry gets twice that.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }


}
