/*
 * onCreate reads the ugcid extra, sets the toolbar title, binds ListCommentAdapter to
 * commentModelList and calls getComment. getComment posts post_id with a row window, rebuilds
 * commentModelList from items.UserComments.data_main_comment and then notifies the adapter. The
 * send button checks sign-in first; postComment then sends the text with the user id from shared
 * preferences. A status of "1" clears the box and calls getComment again, so the new comment
 * appears as the server returns it.
 */
package talvilix.app.netjalanjalan.view.activity.explore;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.ConfigHelper;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.model.UGCCommentModel;
import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.base.BaseActivity;
import talvilix.app.netjalanjalan.view.adapter.ListCommentAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All comments of one video (extras "title" and "ugcid"). A signed-in user can post a comment;
 * the list is then fetched again.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ListView listViewComment;
    private EditText editTextComment;
    private Button btnSend;
    private ListCommentAdapter adapter;
    /**
     * The one list the adapter is given; getComment refills it in place rather than replacing it,
     * then notifies the adapter.
     */
    private List<UGCCommentModel> commentModelList = new ArrayList<>();
    /**
     * name is set again for every parsed row, to the row's name or to NONAME.
     */
    private String ugcIdStr, name;
    String img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // Kept as a string and sent unchanged as post_id by both requests.
        ugcIdStr = getIntent().getStringExtra("ugcid");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listViewComment = (ListView) findViewById(R.id.list_view_comment);
        editTextComment = (EditText) findViewById(R.id.edit_text_comment);
        btnSend = (Button) findViewById(R.id.btn_send);

        adapter = new ListCommentAdapter(this, commentModelList);
        listViewComment.setAdapter(adapter);
        btnSend.setOnClickListener(this);

        // The first load; getComment also runs after each successful post.
        getComment();
    }

    @Override
    public void onClick(View v) {
        // This activity is the click listener, so the send button is matched by identity.
        if (v == btnSend) {
            if (PreferenceHelper.getInstance().isAuthenticated()) {
                // The text is sent as typed, with no length check here; the user id comes from the
                // shared preferences key userId.
                postComment(getSharedPref().getString("userId", null), editTextComment.getText().toString());
            } else {
                Global.makeToast(CommentActivity.this, "You haven't sign in yet", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Same request and reply as UGCDetailsActivity's comments, with a row limit that covers them
     * all.
     */
    private void getComment() {
        StringRequest req = new StringRequest(Request.Method.POST, ConfigHelper.URL_UGC_GET_COMMENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // If items or UserComments is missing, the exception is thrown before
                            // the clear, so the list on screen stays as it was.
                            JSONObject objUserComments = obj.getJSONObject("items").getJSONObject("UserComments");

                            // Each reply replaces the whole list, so fetching again after a post
                            // does not duplicate rows.
                            commentModelList.clear();
                            // isNull is true both for a missing key and for JSON null; either way
                            // the list stays empty, and the notify below then empties the view.
                            if (!objUserComments.isNull("data_main_comment")) {
                                JSONArray arrComment = objUserComments.getJSONArray("data_main_comment");
                                for (int j = 0; j < arrComment.length(); j++) {
                                    JSONObject objComment = arrComment.getJSONObject(j);

                                    if (objComment.isNull("name")) {
                                        name = "NONAME";
                                    } else {
                                        name = objComment.getString("name");
                                    }
                                    if (!objComment.isNull("image_user")) {
                                        img = objComment.getString("image_user");
                                    }

                                    UGCCommentModel ugcCommentModel = new UGCCommentModel();
                                    // getInt also accepts a numeric string, so "42" and 42 both
                                    // give 42; any other value throws and stops the parse.
                                    ugcCommentModel.setCommentId(objComment.getInt("comment_id"));
                                    ugcCommentModel.setName(name);
                                    ugcCommentModel.setUserId(objComment.getString("user_id"));
                                    ugcCommentModel.setCommentContent(objComment.getString("comment_content"));
                                    // Stored as the server's string; nothing here parses the date.
                                    ugcCommentModel.setCreatedDate(objComment.getString("created_date_ymd"));
                                    ugcCommentModel.setImg(img);
                                    commentModelList.add(ugcCommentModel);
                                }
                            }
                            // The adapter is notified once per reply, after the loop, not once per
                            // row.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are silent here; the list keeps its previous rows.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("post_id", ugcIdStr);
                // At most 1000 rows, starting at row 0, are asked for in one request; there is no
                // paging here.
                params.put("row_limit", "1000");
                params.put("row_offset", "0");
                return params;
            }
        };
        int socketTimeout = 30000;
        // Same timing as in EditProfileActivity: 30000 ms, then one retry at 60000 ms, so about 90
        // seconds before the error listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }

    private void postComment(final String userId, final String comment) {
        StringRequest req = new StringRequest(Request.Method.POST, ConfigHelper.URL_UGC_POST_COMMENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only on status "1" is the box cleared and the list fetched again;
                            // any other status keeps the text so it can be sent again.
                            if (obj.getString("status").equals("1")) {
                                editTextComment.setText("");
                                getComment();
                            } else {
                                Global.makeToast(CommentActivity.this, "Can't post comment", Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The typed text stays in the box, so the user can send again.
                Global.makeToast(CommentActivity.this, "Volley Error", Toast.LENGTH_SHORT);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // post_id ties the comment to this video; user_id and the comment text are the
                // values captured at click time.
                Map<String, String> params = new HashMap<>();
                params.put("post_id", ugcIdStr);
                params.put("user_id", userId);
                params.put("comment_content", comment);
                return params;
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // This tag is the same one EditProfileActivity uses, so cancelling by tag would cancel
        // both screens' requests.
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }
}
