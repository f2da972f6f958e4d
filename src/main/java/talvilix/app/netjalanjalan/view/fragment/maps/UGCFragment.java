/*
 * Shows a grid of videos near the device's position and opens the details screen for a tapped
 * video. Each onResume reads the GPS. With a fix, it posts lat and lng to the nearby-video
 * endpoint. Each reply clears listUGC, rebuilds it from items.listUGC and attaches a new grid
 * adapter over it. The click handler indexes into listUGC, so what is tapped depends on the grid
 * showing that list in the same order. A failed request changes nothing on screen.
 */
package talvilix.app.netjalanjalan.view.fragment.maps;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import talvilix.app.netjalanjalan.helper.ConfigHelper;
import talvilix.app.netjalanjalan.model.video.UGCModel;
import talvilix.app.netjalanjalan.utils.GPSTracker;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.explore.UGCDetailsActivity;
import talvilix.app.netjalanjalan.view.adapter.explore.GridUGCAdapter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab: a grid of the videos nearest to the GPS fix. Without a fix only the no-content text
 * shows.
 */
public class UGCFragment extends Fragment {
    private View view;
    private GridView gridView;
    private TextView textViewNoContent;
    /**
     * Holds the models the grid shows. It is cleared and refilled on each successful reply, and
     * read by the click handler.
     */
    private List<UGCModel> listUGC = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ugc, container, false);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        textViewNoContent = (TextView) view.findViewById(R.id.text_view_no_content);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly as an index into listUGC, the list handed to
                // the adapter. Until a reply arrives the grid has no adapter, so no clicks can
                // happen.
                UGCModel ugcModel = listUGC.get(position);
                Intent i = new Intent(getActivity(), UGCDetailsActivity.class);
                // The id is passed as the String read from "ugcid", under the extra key "ugcid".
                i.putExtra("ugcid", ugcModel.getUgcId());
                startActivity(i);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh tracker on each resume means coming back to the tab refetches nearby videos for
        // the current position.
        GPSTracker gps = new GPSTracker(getActivity());
        if (gps.canGetLocation()) {
            getNearbyVideo(gps.getLatitude(), gps.getLongitude());
        } else {
            // With no location, the grid is hidden even if it held results from an earlier resume.
            gridView.setVisibility(View.GONE);
            textViewNoContent.setVisibility(View.VISIBLE);
        }
    }

    private void getNearbyVideo(final double latitude, final double longitude) {
        StringRequest req = new StringRequest(Request.Method.POST, ConfigHelper.URL_UGC_CURRENT_LOC,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Cleared before the status check, so a reply with status other than
                            // "1" leads to the no-content text.
                            listUGC.clear();
                            if (obj.getString("status").equals("1")) {
                                JSONArray arrListUGC = obj.getJSONObject("items").getJSONArray("listUGC");
                                for (int i = 0; i < arrListUGC.length(); i++) {
                                    JSONObject objListUGC = arrListUGC.getJSONObject(i);
                                    UGCModel ugcModel = new UGCModel();
                                    // Every field is read with getString, so a missing key throws
                                    // JSONException and stops the loop. The ids, including the
                                    // image value from "tx_img_imgid", stay strings in the model.
                                    ugcModel.setUgcId(objListUGC.getString("ugcid"));
                                    ugcModel.setTitle(objListUGC.getString("title"));
                                    ugcModel.setVideoId(objListUGC.getString("videoid"));
                                    ugcModel.setLocation(objListUGC.getString("location"));
                                    ugcModel.setCategoryId(objListUGC.getString("tm_category_categoryid"));
                                    ugcModel.setDatetimeAdd(objListUGC.getString("datetime_add"));
                                    ugcModel.setDatetimeDelete(objListUGC.getString("datetime_delete"));
                                    ugcModel.setDatetimePublish(objListUGC.getString("datetime_publish"));
                                    ugcModel.setUserId(objListUGC.getString("tm_user_userid"));
                                    ugcModel.setImage(objListUGC.getString("tx_img_imgid"));
                                    listUGC.add(ugcModel);
                                }
                            }

                            // Skipped when parsing throws. The list may then hold only the items
                            // read before the failure, while the old adapter is still attached.
                            if (listUGC.size() == 0) {
                                gridView.setVisibility(View.GONE);
                                textViewNoContent.setVisibility(View.VISIBLE);
                            } else {
                                gridView.setVisibility(View.VISIBLE);
                                textViewNoContent.setVisibility(View.GONE);
                                // A new adapter is created over the same listUGC on each
                                // successful reply.
                                gridView.setAdapter(new GridUGCAdapter2(getActivity(), listUGC));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors are ignored, leaving the previous grid or no-content state on screen.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only the position is sent, as decimal strings. No category or paging fields are
                // added.
                params.put("lat", String.valueOf(latitude));
                params.put("lng", String.valueOf(longitude));
                return params;
            }
        };

        // The timeout is 30 seconds per attempt, with the library's default retry count and
        // backoff.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }
}
