/*
 * Lists the points of interest of one category near the device's current position. Each subclass
 * fixes the category through the constructor. Every onResume takes a fresh GPS reading and, if one
 * is available, posts lat, lng and category to the server. The reply replaces the contents of
 * listPoi, and the list view or the no-content text is shown depending on whether the result is
 * empty. Without a location, only the no-content text is shown.
 */
package talvilix.app.netjalanjalan.view.fragment.maps;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.ConfigHelper;
import talvilix.app.netjalanjalan.model.maps.PoiModel;
import talvilix.app.netjalanjalan.utils.GPSTracker;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.adapter.ListPoiAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the points of interest of one category nearest to the GPS fix. The category is the one
 * ListPoiAdapter draws the icons for: "1" SPBU, "2" Bengkel, "3" ATM, "4" Posko Mudik.
 */
public abstract class PoiFragment extends Fragment {
    /**
     * Sent unchanged as the "category" form field. Set once in the constructor and never
     * reassigned.
     */
    private String mCategory;
    private View view;
    private ListView listViewPoi;
    private TextView textViewNoContent;
    /**
     * Reused across requests: cleared at the start of each successful parse and refilled. The
     * current adapter is built on this same list.
     */
    private List<PoiModel> listPoi = new ArrayList<>();

    public PoiFragment(String category) {
        mCategory = category;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_poi, container, false);
        listViewPoi = (ListView) view.findViewById(R.id.list_view_poi);
        textViewNoContent = (TextView) view.findViewById(R.id.text_view_no_content);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new tracker is made on every resume, so returning to the tab re-reads the position and
        // refetches the list.
        GPSTracker gps = new GPSTracker(getActivity());
        if (gps.canGetLocation()) {
            getPoi(gps.getLatitude(), gps.getLongitude());
        } else {
            listViewPoi.setVisibility(View.GONE);
            textViewNoContent.setVisibility(View.VISIBLE);
        }
    }

    private void getPoi(final double latitude, final double longitude) {
        StringRequest req = new StringRequest(Request.Method.POST, ConfigHelper.URL_POI_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Cleared even when status is not "1", so a failed status leaves an
                            // empty list and shows the no-content text.
                            listPoi.clear();
                            if (obj.getString("status").equals("1")) {
                                JSONArray arrListPoi = obj.getJSONObject("items").getJSONArray("listPoi");
                                for (int i = 0; i < arrListPoi.length(); i++) {
                                    JSONObject objListPoi = arrListPoi.getJSONObject(i);
                                    // Coordinates come from the reply, not from the device fix.
                                    // Distance is read as a double as sent, with no unit
                                    // conversion here.
                                    LatLng position = new LatLng(objListPoi.getDouble("latitude"), objListPoi.getDouble("longitude"));
                                    listPoi.add(new PoiModel(position,
                                            objListPoi.getInt("poiid"),
                                            objListPoi.getString("name"),
                                            objListPoi.getString("address"),
                                            objListPoi.getDouble("distance"),
                                            objListPoi.getString("image"),
                                            objListPoi.getString("category")));
                                }
                            }

                            // This visibility switch is skipped when a JSONException is thrown. In
                            // that case the list may be partly refilled while the old adapter is
                            // still attached.
                            if (listPoi.size() == 0) {
                                listViewPoi.setVisibility(View.GONE);
                                textViewNoContent.setVisibility(View.VISIBLE);
                            } else {
                                listViewPoi.setVisibility(View.VISIBLE);
                                textViewNoContent.setVisibility(View.GONE);
                                // A new adapter is attached on each successful reply instead of
                                // notifying the existing one.
                                listViewPoi.setAdapter(new ListPoiAdapter(getActivity(), listPoi));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors are ignored, so the list and the no-content text keep whatever state they had
            // before the request.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Doubles become decimal strings via String.valueOf. For example, -6.2 is sent as
                // "-6.2".
                params.put("lat", String.valueOf(latitude));
                params.put("lng", String.valueOf(longitude));
                params.put("category", mCategory);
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
