/*
 * Shows a grid of user-submitted videos for one category, loaded again each time the fragment
 * resumes. onCreateView reads the category from the arguments, inflates the layout, sends a
 * tracking path and finds the grid and the no-content text. onResume then clears listUGC and POSTs
 * the category id through the app-wide Volley queue. The response listener fills listUGC from the
 * JSON, shows either the grid or the no-content text, and binds a new adapter whose item clicks
 * open UGCDetailsActivity. The listener uses the views found in onCreateView.
 */
package talvilix.app.netjalanjalan.view.fragment.explore;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import talvilix.app.netjalanjalan.model.explore.ModelUGC;
import talvilix.app.netjalanjalan.model.video.UGCModel;
import talvilix.app.netjalanjalan.utils.SendTracker;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.explore.UGCDetailsActivity;
import talvilix.app.netjalanjalan.view.adapter.explore.GridUGCAdapter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UGCContentFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView. getParams sends it when Volley builds the request
     * body.
     */
    int mCategory;
    GridView gridView;
    View view;
    /**
     * ugcId and videoId are overwritten for each item in the response loop, so after a response
     * they hold the last item's values. The loop declares its own local title, so the title field
     * is not set there.
     */
    String ugcId,title,videoId;
    private ProgressDialog pd;
    List<ModelUGC> modelUGCList = new ArrayList<>();
    /**
     * Like ugcId, this ends up holding the last parsed item's value.
     */
    int moderasi;
    private TextView textViewNoContent;
    /**
     * One list is shared by the response listener, the adapter and the item click listener. It is
     * cleared on resume and again at the start of each request.
     */
    private List<UGCModel> listUGC = new ArrayList<>();

    public UGCContentFragment() {
        //empty constructor
    }

    String categoryName;
    /**
     * The category is sent as the POST parameter "category". The name is used only to build the
     * tracking path, for example "category/Beach". Both are kept in the arguments, so a fragment
     * recreated through the empty constructor gets them back.
     */
    public UGCContentFragment(int category, String categoryName) {
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putString("categoryName", categoryName);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must already be set, as the two-argument constructor does, or getArguments
        // returns null here.
        mCategory = getArguments().getInt("category");
        categoryName = getArguments().getString("categoryName");
        // The view field outlives a single onCreateView call. A previous view is detached from its
        // old parent, and the field is then replaced by a fresh inflation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws, the exception is swallowed. The method then returns the earlier
        // view, or null the first time, and gridView and textViewNoContent keep their earlier
        // values.
        try {
            view = inflater.inflate(R.layout.fragment_ugc_content, container, false);
            SendTracker sendTracker = new SendTracker();

            // Sent each time onCreateView runs, not once per fragment instance.
            sendTracker.SendTrackers("category/"+categoryName);
            System.out.println("TRACK "+categoryName);

            gridView = (GridView) view.findViewById(R.id.grid_view);
            textViewNoContent = (TextView) view.findViewById(R.id.text_view_no_content);

            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading");
        } catch (InflateException e){
            // inflate failures are ignored
        }

        return view;
    }

    @Override
    public void onResume() {
        // Every return to this fragment fetches the list again, for example coming back from
        // UGCDetailsActivity. Clearing first stops items from being added twice.
        super.onResume();
        listUGC.clear();
        getUserVideo();
    }

    /**
     * Passes three extras under the keys "ugc_id", "video_id" and "title". The grid click below
     * passes only "ugcid".
     */
    private void intentToDetails(UGCModel ugcModel) {
        Intent i = new Intent(getActivity(), UGCDetailsActivity.class);
        i.putExtra("ugc_id", ugcModel.getUgcId());
        i.putExtra("video_id", ugcModel.getVideoId());
        i.putExtra("title", ugcModel.getTitle());
        startActivity(i);
    }

    private void getUserVideo() {
        listUGC.clear();
        ApplicationMain.getInstance().getRequestQueue();
        String url = "http://api.travelapp.example/api/ugc/listugc";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println("RESPONSE "+obj.toString());
                            String status = obj.getString("status");
                            // Only the string "1" counts as success. Any other status shows the
                            // empty state.
                            if (status.equals("1")) {
                                JSONObject objItem = obj.getJSONObject("items");
                                JSONArray arrListUGC = objItem.getJSONArray("listUGC");
                                // Each key is read with getString or getInt, which throw
                                // JSONException when the key is missing. For example, with five
                                // items where the third has no "location", two items are added.
                                // The loop then jumps to the catch, skipping the visibility and
                                // adapter code after it.
                                for (int i = 0; i < arrListUGC.length();i++){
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
                                    String filePath = objListUGC.getString("filepath");
                                    String img = objListUGC.getString("tx_img_imgid");
                                    moderasi = objListUGC.getInt("moderasi");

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
                                    ugcModel.setFilePath(filePath);
                                    ugcModel.setImage(img);
                                    ugcModel.setModerasi(moderasi);

                                    listUGC.add(ugcModel);
                                }

                                // A successful status with an empty listUGC array hides the grid
                                // and shows the no-content text.
                                if(listUGC.size()==0){
                                    gridView.setVisibility(View.GONE);
                                    textViewNoContent.setVisibility(View.VISIBLE);
                                }else {

                                    gridView.setVisibility(View.VISIBLE);
                                    textViewNoContent.setVisibility(View.GONE);

                                    // A new adapter is built on every response and given listUGC
                                    // itself. notifyDataSetChanged is called right after
                                    // setAdapter.
                                    GridUGCAdapter2 gridUGCAdapter = new GridUGCAdapter2(getActivity(), listUGC);
                                    gridView.setAdapter(gridUGCAdapter);
                                    gridUGCAdapter.notifyDataSetChanged();

                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Looks up the clicked item in listUGC by its grid
                                            // position and passes only its id under "ugcid".
                                            UGCModel ugcModel = listUGC.get(position);
                                            Intent i = new Intent(getActivity(), UGCDetailsActivity.class);
                                            i.putExtra("ugcid", ugcModel.getUgcId());
                                            startActivity(i);
                                        }
                                    });

                                }

                            }else {
                                // listUGC was already cleared when the request started, so the
                                // list stays empty here too.
                                gridView.setVisibility(View.GONE);
                                textViewNoContent.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // Parse errors are only printed, and the views keep whatever state
                            // they had before this response.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors are ignored. The views are not updated, and listUGC stays empty from
            // the clear before the request.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("category",String.valueOf(mCategory));
                return params;
            }
        };

        // The timeout is in milliseconds: 30000 ms is 30 s.
        int socketTimeout = 30000;

        // This allows one retry, and the backoff multiplier of 1.0 doubles the timeout for it, to
        // 60000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        req.setRetryPolicy(policy);
        //Adding request to the queue
        ApplicationMain.getInstance().addToRequestQueue(req,"NETJalanJalan");
    }
}
