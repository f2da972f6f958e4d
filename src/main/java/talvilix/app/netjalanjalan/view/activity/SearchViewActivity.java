/*
 * Runs a title search over user-generated videos and shows the matches in a grid. onCreate sets up
 * the toolbar, the loading dialog and a keyboard search action on the query field. That action
 * shows the dialog and calls searchByTitle, which posts the query to the listugc endpoint through
 * the app-wide Volley queue. The response handler refills the shared listUGC, updates the query
 * and count labels, rebuilds the grid adapter and wires item clicks to the details screen. Every
 * path through searchByTitle dismisses the dialog that the search action showed.
 */
package talvilix.app.netjalanjalan.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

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
import talvilix.app.netjalanjalan.model.video.UGCModel;
import talvilix.app.netjalanjalan.utils.SendTracker;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.explore.UGCDetailsActivity;
import talvilix.app.netjalanjalan.view.adapter.explore.GridUGCAdapter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchViewActivity extends AppCompatActivity {

    private EditText editTextQuery;
    private Toolbar toolbar;
    private TextView textViewResult, textViewQuery;
    private GridView gridView;
    /**
     * A new adapter is created on each search result rather than once in onCreate, so this is null
     * until the first search finishes.
     */
    GridUGCAdapter2 gridUGCAdapter;
    ProgressDialog pd;
    /**
     * ugcId and videoId are overwritten for each parsed item, so after a search they hold the last
     * item's values; item clicks read from listUGC instead.
     */
    String ugcId, videoId, title;
    /**
     * Backing list for the grid. It is cleared at the start of each search and on the empty-query
     * path, then filled from the response, and item clicks index into it by grid position.
     */
    private List<UGCModel> listUGC = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_view);
        //send tracker
        SendTracker sendTracker = new SendTracker();
        // Reports the plain "search" screen view once per creation; searchByTitle sends a separate
        // "search/<query>" event for each non-empty search.
        sendTracker.SendTrackers("search");

        // Keeps the soft keyboard closed when the screen opens, so the user taps the field to
        // start typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // One dialog is reused for every search: the search action shows it and whichever result
        // path runs dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading");

        toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Up navigation just finishes this activity and returns to whatever started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.grid_view);

        textViewQuery =(TextView) findViewById(R.id.text_view_query);
        textViewResult = (TextView) findViewById(R.id.text_view_result);
        // The query field is part of the toolbar layout, so it is looked up from the toolbar view.
        editTextQuery = (EditText) toolbar.findViewById(R.id.edit_text_query);

        if (editTextQuery.equals("")){
            textViewQuery.setText("Search for ");
            textViewResult.setText("0 results");
            gridUGCAdapter.notifyDataSetChanged();
        }
        // Only the IME search action starts a search; other editor actions return false so the
        // system handles them.
        editTextQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
                boolean handled = false;
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    pd.show();
                    editTextQuery.performClick();
                    searchByTitle(editTextQuery.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * The query is final so the response listener and getParams can read it. A non-empty query
     * posts a request, while an empty one shows zero results at once with no network call and no
     * tracker event.
     */
    private void searchByTitle(final String query) {
        if ((!query.equals("")) && (!query.isEmpty())) {
            //Send tracker
            SendTracker sendTracker = new SendTracker();
            sendTracker.SendTrackers("search/" + query);

            listUGC.clear();
            ApplicationMain.getInstance().getRequestQueue();
            // Each search posts to this endpoint with the query as the form field "title" (see
            // getParams).
            String url = "http://api.travelapp.example/api/ugc/listugc";

            StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");
                        // Status "1" means items are present under items.listUGC; any other status
                        // is shown as zero results.
                        if (status.equals("1")) {
                            pd.dismiss();

                            JSONObject objItem = obj.getJSONObject("items");

                            JSONArray arrListUGC = objItem.getJSONArray("listUGC");
                            // Each array entry becomes one UGCModel. getString throws
                            // JSONException for a missing key, which stops the whole parse and
                            // jumps to the catch below.
                            for (int i = 0; i < arrListUGC.length(); i++) {
                                JSONObject objListUGC = arrListUGC.getJSONObject(i);
                                ugcId = objListUGC.getString("ugcid");
                                String title = objListUGC.getString("title");
                                videoId = objListUGC.getString("videoid");
                                String location = objListUGC.getString("location");
                                String categoryId = objListUGC.getString("tm_category_categoryid");
                                String datetimeAdd = objListUGC.getString("datetime_add");
                                String datetimeDel = objListUGC.getString("datetime_delete");
                                String datetimePublish = objListUGC.getString("datetime_publish");
                                String userId = objListUGC.getString("tm_user_userid");
                                String imageId = objListUGC.getString("tx_img_imgid");

                                UGCModel ugcModel = new UGCModel();
                                ugcModel.setUgcId(ugcId);
                                ugcModel.setTitle(title);
                                ugcModel.setVideoId(videoId);
                                ugcModel.setLocation(location);
                                ugcModel.setCategoryId(categoryId);
                                ugcModel.setDatetimeAdd(datetimeAdd);
                                ugcModel.setDatetimeDelete(datetimeDel);
                                ugcModel.setDatetimePublish(datetimePublish);
                                ugcModel.setUserId(userId);
                                ugcModel.setImage(imageId);


                                listUGC.add(ugcModel);
                            }

                            textViewQuery.setText("Search for '"+ query+"'");
                            // The count comes from the array length, so 3 entries give "3
                            // results".
                            textViewResult.setText(arrListUGC.length() + " results");

                        } else {
                            listUGC.clear();
                            pd.dismiss();
                            System.out.println("ALEX STATUS 0");

                            textViewQuery.setText("Search for '"+ query+"'");
                            textViewResult.setText("0 results");

                        }

                        //APPLY UGC LIST
                        gridUGCAdapter = new GridUGCAdapter2(SearchViewActivity.this, listUGC);
                        // A fresh adapter over listUGC is attached on both status branches, so a
                        // response with no results empties the grid.
                        gridView.setAdapter(gridUGCAdapter);
                        gridUGCAdapter.notifyDataSetChanged();

                        // The listener is set again on each response. It takes the UGCModel at the
                        // clicked position from listUGC and passes only its ugcid to the details
                        // screen.
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                UGCModel ugcModel = listUGC.get(position);
                                Intent i = new Intent(SearchViewActivity.this, UGCDetailsActivity.class);
                                i.putExtra("ugcid", ugcModel.getUgcId());
                                startActivity(i);
                            }
                        });

                    } catch (JSONException e) {
                        // A parse error is logged and the dialog dismissed. The result texts and
                        // the grid keep whatever they showed before.
                        e.printStackTrace();
                        pd.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("title", query);
                    return params;
                }
            };

            // The timeout is in milliseconds. 30000 ms is 30 s for the first attempt, with Volley's
            // default retry count and backoff multiplier.
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            req.setRetryPolicy(policy);
            ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
        } else {
            {
                // Empty query: this is the same zero-result state as a status other than "1", but
                // the adapter is rebuilt here because no response will arrive to do it.
                listUGC.clear();
                pd.dismiss();
                System.out.println("ALEX STATUS 0");

                textViewQuery.setText("Search for '"+ query+"'");
                textViewResult.setText("0 results");
                gridUGCAdapter = new GridUGCAdapter2(SearchViewActivity.this, listUGC);
                gridView.setAdapter(gridUGCAdapter);
                gridUGCAdapter.notifyDataSetChanged();
            }

        }
    }
}
