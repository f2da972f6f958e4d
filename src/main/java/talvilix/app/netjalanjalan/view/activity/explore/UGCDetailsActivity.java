/*
 * Shows one user-submitted video item whose id arrives as the "ugcid" intent extra. On every
 * resume it posts two Volley requests, one for the item's details and one for its first three
 * comments. The JSON replies fill the video player, the text fields, a row of liker avatars and
 * the comment list. One progress dialog is shown in onResume and closed by the request callbacks,
 * including error paths. The like icon sends a like or unlike request chosen from the last
 * reported `liked` value, and each success re-runs the details request so counts, icon and avatars
 * refresh.
 */
package talvilix.app.netjalanjalan.view.activity.explore;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.dailymotion.websdk.DMWebVideoView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.model.PeopleLikesModel;
import talvilix.app.netjalanjalan.model.UGCCommentModel;
import talvilix.app.netjalanjalan.model.UGCDetailModel;
import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.utils.ImageLoader;
import talvilix.app.netjalanjalan.utils.SendTracker;
import talvilix.app.netjalanjalan.utils.TimeAgo;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.base.BaseActivity;
import talvilix.app.netjalanjalan.view.adapter.ListCommentDetailAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UGCDetailsActivity extends BaseActivity implements View.OnClickListener{

    private TextView textViewTitle, textViewTime, textViewName, textViewDesc, textViewCategory, textViewLikes, textViewViews, textViewTotalComment, textViewCampaign;
    private ImageView imageViewLiked;
    private HorizontalScrollView horizontalScrollView;
    private ListView listViewComment;
    /**
     * Filled from the details reply, except that `name` is also written by the comment parser. So
     * after comments load it may hold a commenter's name rather than the uploader's.
     */
    private String title, description, videoId, location, category, campaign, datetime, name, campaignId, peopleImg, peopleName;
    /**
     * `liked` is the server's flag for the current user (1 means liked) and drives both the icon
     * and which request btnLikeClicked sends. `ugcId` is the numeric id parsed from the reply and
     * is what the like and unlike requests send.
     */
    private int ugcId, categoryId, views, likes, liked, peopleId, moderasi;
    /**
     * Image URL of the comment being parsed, or null when the JSON value is null.
     */
    String img;

    private DMWebVideoView mVideoView;
    /**
     * Rebuilt from the "peoples" array on each details reply that reports a non-zero like count.
     */
    private List<PeopleLikesModel> peopleLikesModelList = new ArrayList<>();
    /**
     * This exact list instance is handed to the adapter in initComponent, so it is cleared and
     * refilled in place. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<UGCCommentModel> commentModelList = new ArrayList<>();
    PeopleLikesModel peopleLikesModel;

    LinearLayout inHorizontalScrollView;
    ListCommentDetailAdapter adapter;

    /**
     * Set in step with `liked` whenever a details reply is parsed.
     */
    boolean likeClicked = false;
    /**
     * `ugcIdStr` is the raw intent extra, sent unchanged to the details and comment requests and
     * to CommentActivity. `userId` is the viewer's id as text, or "0" when signed out.
     */
    String  ugcIdStr, userId;

    ImageLoader imageLoader;
    /**
     * Built non-cancelable so the user cannot dismiss it by tapping while requests are in flight.
     */
    ProgressDialog pd;
    String titleUGC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugcdetails);
        pd = new ProgressDialog(this);
        pd.setMessage("Loading");
        pd.setCancelable(false);
        ugcIdStr = getIntent().getStringExtra("ugcid");

        System.out.println("UGC ID : "+ugcIdStr);
        initComponent();

        // A signed-in user sends the stored id (null if the key is missing). Everyone else sends
        // "0"; onClick never lets a signed-out user reach the parseInt in btnLikeClicked.
        if (PreferenceHelper.getInstance().isAuthenticated()){
            userId = getSharedPref().getString("userId", null);
        }else {
            userId = "0";
        }

        imageLoader = new ImageLoader(this);

        imageViewLiked.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requests are issued here rather than in onCreate, so returning from CommentActivity
        // reloads details and comments. Both requests are queued at once. A successful details
        // reply leaves the dialog up, and the comment callback or a details failure path closes
        // it.
        pd.show();
        getUGCDetails();
        getComment(ugcIdStr);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Turning off autoplay and loading a blank page stops the embedded player so it does not
        // keep playing after the screen is left.
        mVideoView.setAutoPlay(false);
        mVideoView.loadUrl("about:blank");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeated here for exits that bypass onBackPressed, such as finishing from elsewhere or
        // the system destroying the activity.
        mVideoView.setAutoPlay(false);
        mVideoView.loadUrl("about:blank");
    }

    private void initComponent(){
        mVideoView = (DMWebVideoView)findViewById(R.id.dmWebVideoView);
        textViewTitle = (TextView)findViewById(R.id.text_view_title);
        textViewLikes = (TextView)findViewById(R.id.text_view_likes);
        textViewName = (TextView)findViewById(R.id.text_view_name);
        textViewDesc = (TextView)findViewById(R.id.text_view_description);
        textViewTime = (TextView)findViewById(R.id.text_view_time);
        textViewCategory = (TextView)findViewById(R.id.text_view_category);
        imageViewLiked = (ImageView)findViewById(R.id.image_view_liked);
        textViewViews = (TextView)findViewById(R.id.text_view_views);
        horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontal_scrollview_people);
        inHorizontalScrollView = (LinearLayout)findViewById(R.id.inhorizontalscrollview);
        listViewComment = (ListView)findViewById(R.id.list_view_comment);
        textViewTotalComment = (TextView)findViewById(R.id.text_view_total_comment);
        textViewCampaign = (TextView)findViewById(R.id.text_view_campaign);


        // The adapter is bound once; later loads only mutate commentModelList and notify.
        adapter = new ListCommentDetailAdapter(this, commentModelList);
        listViewComment.setAdapter(adapter);

        // The header label is fixed text, not a count.
        textViewTotalComment.setText("Comments");
        textViewTotalComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full comment screen with the title, the raw intent id and "3", the
                // same number as the row_limit in getComment. titleUGC stays null until the
                // details reply has arrived.
                Intent i = new Intent(UGCDetailsActivity.this, CommentActivity.class);
                i.putExtra("title", titleUGC);
                i.putExtra("ugcid", ugcIdStr);
                i.putExtra("totalcomment", "3");
                startActivity(i);
            }
        });


    }

    private void getUGCDetails(){
        ApplicationMain.getInstance().getRequestQueue();
        String url = "http://api.videoapp.example/api/ugc/listUGCdetails";

        // The avatar row is emptied before queuing the request, so it stays empty until the reply
        // arrives. Without this, each refresh (resume, like, unlike) would append another full set
        // of avatars.
        inHorizontalScrollView.removeAllViews();

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            System.out.println("DINI "+obj);

                            // "items" is read before "status" is checked. A reply without "items"
                            // therefore throws JSONException and takes the catch path, whatever
                            // its status.
                            JSONObject objItems = obj.getJSONObject("items");

                            String status = obj.getString("status");

                            if (status.equals("1")){
                                JSONArray arrListPoi = objItems.getJSONArray("listUGC");
                                // Only the first element of listUGC is used. An empty array throws
                                // JSONException, which shows the error toast.
                                JSONObject objListPoi = arrListPoi.getJSONObject(0);
                                ugcId = objListPoi.getInt("ugcid");
                                title = objListPoi.getString("title");
                                name = objListPoi.getString("username");
                                description = objListPoi.getString("description");
                                videoId = objListPoi.getString("videoid");
                                location = objListPoi.getString("location");
                                category = objListPoi.getString("category_name");
                                campaign = objListPoi.getString("campaign_name");
                                campaignId = objListPoi.getString("tm_campaignid");
                                categoryId = objListPoi.getInt("tm_category_categoryid");
                                datetime = objListPoi.getString("datetime_add");


                                // The video id and autoplay are set again on every details reply,
                                // including the refresh after a like or unlike.
                                mVideoView.setVideoId(videoId);
                                mVideoView.setAutoPlay(true);

                                SendTracker sendTracker = new SendTracker();
                                // Reports a screen path of "detail/" followed by the item title.
                                sendTracker.SendTrackers("detail/"+title);

                                titleUGC = title;

                                // Parses in the device's default time zone. A datetime in another
                                // layout throws ParseException, which is caught here: only the
                                // time text stays unset and the rest of the reply is still
                                // applied.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                try {
                                    long timeInMilliseconds = sdf.parse(datetime).getTime();
                                    System.out.println("Date in milli :: " + timeInMilliseconds);
                                    TimeAgo timeAgo = new TimeAgo(UGCDetailsActivity.this);
                                    timeAgo.timeAgo(timeInMilliseconds);
                                    textViewTime.setText(""+timeAgo.timeAgo(timeInMilliseconds));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                views = objListPoi.getInt("views");
                                likes = objListPoi.getInt("likes");
                                liked = objListPoi.getInt("liked");

                                // The "peoples" array is read only when likes is non-zero, so it
                                // may be absent from a reply with zero likes.
                                if (likes != 0){
                                    JSONArray arrPeoples = objListPoi.getJSONArray("peoples");

                                    System.out.println("ANDINI LIKES arr "+arrPeoples.length());


                                    peopleLikesModelList.clear();
                                    for (int i=0;i<arrPeoples.length();i++){
                                        JSONObject objPeoples = arrPeoples.getJSONObject(i);
                                        peopleId = objPeoples.getInt("id");
                                        peopleName = objPeoples.getString("name");
                                        peopleImg = objPeoples.getString("image_user");

                                        peopleLikesModel = new PeopleLikesModel();
                                        peopleLikesModel.setPeoplesId(peopleId);
                                        peopleLikesModel.setPeopleName(peopleName);
                                        peopleLikesModel.setPeopleImg(peopleImg);
                                        peopleLikesModelList.add(peopleLikesModel);

                                        // Each liker becomes a 90 by 90 pixel image view, with a 7
                                        // pixel left margin and 2 on the other sides. It is
                                        // center-cropped and shows the default profile icon until
                                        // a URL image loads.
                                        NetworkImageView peopleImageView = new NetworkImageView(UGCDetailsActivity.this);
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(90, 90);
                                        layoutParams.setMargins(7,2,2,2);
                                        peopleImageView.setLayoutParams(layoutParams);
                                        peopleImageView.setLayoutParams(layoutParams);
                                        peopleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        peopleImageView.setDefaultImageResId(R.drawable.ico_default_profile);


                                        // An empty string uses the local icon directly. A JSON
                                        // null comes back from getString as the text "null" and so
                                        // takes the URL branch.
                                        if (!peopleImg.equals("") && !peopleImg.isEmpty()) {

                                            // Uses the application-wide Volley image loader, not
                                            // the `imageLoader` field created in onCreate.
                                            com.android.volley.toolbox.ImageLoader imageLoader = ApplicationMain.getInstance().getImageLoader();
                                            peopleImageView.setImageUrl(peopleImg, imageLoader);
                                        }else {
                                            peopleImageView.setImageResource(R.drawable.ico_default_profile);
                                        }
                                        inHorizontalScrollView.addView(peopleImageView);
                                    }
                                }
                                System.out.println("ANDINI LIKES "+peopleLikesModelList.size()+" - "+inHorizontalScrollView.getChildCount());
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
                                // Counts are shown with a suffix, for example 12 becomes "12
                                // likes".
                                textViewLikes.setText(likes+" likes");
                                textViewName.setText(name);
                                textViewCategory.setText(category);
                                textViewDesc.setText(""+description);
                                textViewViews.setText(views+" views");

                                // Only the value 1 shows the filled icon. Any other value shows
                                // the outline icon, and the next tap sends a like.
                                if (liked == 1){
                                    likeClicked = true;
                                    imageViewLiked.setImageResource(R.drawable.ic_liked);
                                }else {
                                    imageViewLiked.setImageResource(R.drawable.ic_like);
                                    likeClicked = false;
                                }
                                //Data untuk People list



                                for (int i=0;i<peopleLikesModelList.size();i++){
                                    PeopleLikesModel peopleLikesModel = new PeopleLikesModel();
                                    peopleLikesModel = peopleLikesModelList.get(i);

                                    System.out.println("ANDINI LIKES "+peopleLikesModelList.size()+" - "+peopleLikesModel.getPeopleImg());
                                }



                                textViewCampaign.setText(campaign);

                            }else {
                                // A non-"1" status shows a toast and closes the dialog; no fields
                                // are updated.
                                Global.makeToast(UGCDetailsActivity.this, "Can't get UGC details", Toast.LENGTH_SHORT);
                               pd.dismiss();
                            }

                        } catch (JSONException e) {
                            // Reached for malformed JSON or any missing key read with a get call
                            // above. Fields set before the failing key keep their new values.
                            e.printStackTrace();
                            System.out.println("UGC DETAIL "+e.getCause());
                            Global.makeToast(UGCDetailsActivity.this, "Can't get UGC details", Toast.LENGTH_SHORT);
                            pd.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors and timeouts, after retries, only close the dialog; no
                        // message is shown.
                        pd.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields. event_source carries the viewer's id, or "0" when signed
                // out.
                Map<String, String> params = new HashMap<>();
                params.put("ugcid", ugcIdStr);
                params.put("event_source", userId);
                return params;
            }
        };

        // Each attempt waits up to 30 000 ms, with Volley's default retry count and backoff
        // multiplier. The other requests use the same setup.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }

    private void getComment(String id){
        ApplicationMain.getInstance().getRequestQueue();
        String url = "http://api.videoapp.example/api/Acivity/viewComment";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            System.out.println("DINI "+obj.toString());

                            String status = obj.getString("status");

                            // A reply missing "items" or "UserComments" throws and lands in the
                            // catch, which closes the dialog.
                            JSONObject objItems = obj.getJSONObject("items");

                            JSONObject objUserComments = objItems.getJSONObject("UserComments");

                            // isNull is true both for an absent key and a JSON null. Either way
                            // the previously shown comments stay as they are and only the dialog
                            // is closed.
                            if (objUserComments.isNull("data_main_comment")){
                                if (pd!=null && pd.isShowing()){
                                    pd.dismiss();
                                }
                            }else {
                                JSONArray arrComment = objUserComments.getJSONArray("data_main_comment");

                                // Cleared in place because the adapter holds this same list
                                // instance.
                                commentModelList.clear();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                                for (int j=0;j<arrComment.length();j++){
                                    JSONObject objComment = arrComment.getJSONObject(j);
                                    int commentId = objComment.getInt("comment_id");
                                    // This local shadows the `userId` field, so the viewer's id
                                    // used for likes is not overwritten by commenter ids.
                                    String userId = objComment.getString("user_id");

                                    // A null name is shown as "NONAME". Either value is written to
                                    // the shared `name` field.
                                    if (objComment.isNull("name")){
                                        name = "NONAME";
                                    }else {
                                        name = objComment.getString("name");
                                    }

                                    String commentContent = objComment.getString("comment_content");
                                    String date = objComment.getString("created_date_ymd");

                                    // A JSON null image is stored as a Java null rather than the
                                    // text "null", so the model keeps "no image" distinct from a
                                    // URL.
                                    if (!objComment.isNull("image_user")){
                                        img = objComment.getString("image_user");
                                    }else {
                                        img = null;
                                    }

                                    UGCCommentModel ugcCommentModel = new UGCCommentModel();
                                    ugcCommentModel.setCommentId(commentId);
                                    ugcCommentModel.setName(name);
                                    ugcCommentModel.setUserId(userId);
                                    ugcCommentModel.setCommentContent(commentContent);
                                    ugcCommentModel.setCreatedDate(date);
                                    ugcCommentModel.setImg(img);

                                    commentModelList.add(ugcCommentModel);
                                }


                                // The list is sized from the adapter's rows before the change
                                // notice is sent. The dialog is closed before the notify call.
                                getListViewSize(listViewComment);
                                pd.dismiss();

                                adapter.notifyDataSetChanged();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            pd.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Asks for the first page of comments for this id: at most 3 rows starting at
                // offset 0.
                params.put("post_id", id);
                params.put("row_limit", "3");
                params.put("row_offset", "0");
                return params;
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }

    /**
     * A successful like only triggers a fresh details request, which updates the count, the
     * `liked` flag, the icon and the avatars. Errors are ignored, so the icon stays as it was.
     */
    private void likeUGC(final int ugcId, final int userId){
        ApplicationMain.getInstance().getRequestQueue();
        String url = "http://api.videoapp.example/api/ugc/likeUGC";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.show();
                        getUGCDetails();
                        pd.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The ids are captured as final parameters so the anonymous request can read them
                // when Volley builds the body.
                params.put("ugcid", String.valueOf(ugcId));
                params.put("event_source", String.valueOf(userId));
                // "self" is "1" for both like and unlike.
                params.put("self", "1");
                return params;
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }

    /**
     * Works like likeUGC with the unlike endpoint: success re-fetches details, and errors are
     * ignored.
     */
    private void unLikeUGC(final int ugcId, final int userId){
        ApplicationMain.getInstance().getRequestQueue();
        String url = "http://api.videoapp.example/api/ugc/unlikeUGC";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Unlike start "+response);
                        pd.show();
                        getUGCDetails();
                        pd.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("ugcid", String.valueOf(ugcId));
                params.put("event_source", String.valueOf(userId));
                params.put("self", "1");
                return params;
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }

    /**
     * Sets the list's height to the natural height of all its rows plus the dividers between them.
     * For example, rows measuring 100, 120 and 80 px with a 2 px divider give 300 + 2 × 2 = 304
     * px. It returns without change when no adapter is set.
     */
    public static void getListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        //set listAdapter in loop for getting final size
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            // Each row is inflated fresh with no recycled view, so every row is built once just
            // for measuring.
            View listItem = myListAdapter.getView(size, null, myListView);
            // A spec of 0 means UNSPECIFIED with size 0 for both width and height. Each row
            // therefore reports its unconstrained height, not its height at the list's actual
            // width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        //apply the summed item and divider height to the list view
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // There are count − 1 dividers because they sit only between rows.
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        // print height of adapter on log
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }

    private void btnLikeClicked(){
        // The choice comes from `liked` as set by the last details reply, so a tap before that
        // reply arrives acts on the initial value 0 and sends a like. Only signed-in users reach
        // this method, and userId must be a decimal integer string for parseInt.
        if (liked != 1){
            System.out.println("LIKE");
            likeUGC(ugcId, Integer.parseInt(userId));
        }else {
            System.out.println("LIKEUN");
            unLikeUGC(ugcId, Integer.parseInt(userId));
        }
    }

    @Override
    public void onClick(View v) {
        // The activity is registered only on the like icon. Signed-out users get a toast, and no
        // request is sent.
        if (v == imageViewLiked){
           if (PreferenceHelper.getInstance().isAuthenticated()){
               btnLikeClicked();
           }else {
               Global.makeToast(UGCDetailsActivity.this, "You haven't sign in yet", Toast.LENGTH_SHORT);
           }
        }
    }

    private void ConvertDateToMilis(String date){

    }
}
