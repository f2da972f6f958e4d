/*
 * Lets the user pick a venue near their GPS position for a post. onCreate reads the position and,
 * when it is available, calls searchLocation with an empty query. Pressing search on the keyboard
 * calls it again with the typed text. searchLocation clears locationList, fetches Foursquare
 * venues around latitude,longitude, fills the list and the map markers, and binds a list whose row
 * tap stores the venue name and coordinates in shared preferences and closes the screen. The map
 * is loaded separately: onMapReady marks venues already listed and centers the camera on a fresh
 * GPS reading, so the search response and the map can arrive in either order.
 */
package talvilix.app.netjalanjalan.view.activity.video;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.model.LocationFoursquareModel;
import talvilix.app.netjalanjalan.utils.GPSTracker;
import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.base.BaseUploadActivity;
import talvilix.app.netjalanjalan.view.adapter.ListLocationdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLocationActivity extends BaseUploadActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Default to 0.0 and are set from GPS in onCreate and again in onMapReady. When no fix is
     * available, a typed search still sends ll=0.0,0.0.
     */
    private double latitude;
    private double longitude;
    private LatLng currentLocation;
    private GPSTracker gps;
    SupportMapFragment mapFragment;
    ProgressDialog pd;
    /**
     * Shared by the response listener, which fills it; the row-click listener, which indexes it;
     * and onMapReady, which marks its venues.
     */
    List<LocationFoursquareModel> locationList = new ArrayList<LocationFoursquareModel>();
    private Toolbar toolbar;
    EditText editTextQuery;
    private String query;
    private EditText editTextLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        pd = new ProgressDialog(this);
        pd.setMessage("Loading");
        // Keeps the keyboard hidden when the screen opens, so the map and list are visible first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initComponent();
        // onMapReady runs later, and mMap stays null until then.
        mapFragment.getMapAsync(this);
        gps = new GPSTracker(this);

        // check if GPS enabled
        if(gps.canGetLocation()){
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            // An empty query lists venues near the position without a text filter.
            searchLocation("");
        }

        editTextQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the search action is consumed; other editor actions return false and get
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pd.show();
                    editTextQuery.performClick();
                    searchLocation(editTextQuery.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

    }

    private void initComponent() {
        mapFragment = (SupportMapFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editTextQuery = (EditText) toolbar.findViewById(R.id.edit_text_query);
    }

    //get some data from foursquare
    private void searchLocation(String query) {
        // Each call replaces the previous results, because the list is cleared before the new
        // request.
        pd.show();
        locationList.clear();
        ApplicationMain.getInstance().getRequestQueue();
        String url;
        // An empty query leaves out the query parameter. Otherwise Uri.encode escapes it, so "cafe
        // bar" is sent as query=cafe%20bar.
        if(query.equals("") || query == null) {
            url = "https://api.foursquare.com/v2/venues/search?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&v=20130815%20&ll=" + latitude + "," + longitude;
        }else {
            url = "https://api.foursquare.com/v2/venues/search?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&v=20130815%20&ll=" + latitude + "," + longitude + "&query="+Uri.encode(query);
        }
        System.out.println("RANI : ll="+latitude+","+longitude+" query="+query);
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is closed before parsing, so it also closes when the JSON turns
                    // out to be malformed.
                    pd.dismiss();
                    JSONObject obj = new JSONObject(response);
                    JSONObject objResponse = obj.getJSONObject("response");
                    System.out.println("RESPONSE : "+objResponse.toString());

                    JSONArray arrVenues = objResponse.getJSONArray("venues");

                    for (int i = 0; i < arrVenues.length(); i++) {
                        JSONObject venuesObj = arrVenues.getJSONObject(i);

                        String name = venuesObj.getString("name");

                        JSONObject objLoc = venuesObj.getJSONObject("location");
                        String address;
                        // isNull is true for a missing or JSON-null address, and formattedAddress
                        // is then read instead. A getString or getDouble on an absent key throws,
                        // which stops the loop and skips binding the list.
                        if(objLoc.isNull("address")){
                            address = objLoc.getString("formattedAddress");
                        }else {
                            address = objLoc.getString("address");
                        }

                        // These locals shadow the fields, so latitude and longitude keep the GPS
                        // position for the next search.
                        double latitude = objLoc.getDouble("lat");
                        double longitude = objLoc.getDouble("lng");

                        LocationFoursquareModel modelLocationFoursquare = new LocationFoursquareModel();
                        modelLocationFoursquare.setName(name);
                        modelLocationFoursquare.setAddress(address);
                        modelLocationFoursquare.setLatitude(latitude);
                        modelLocationFoursquare.setLongitude(longitude);
                        locationList.add(modelLocationFoursquare);

                        MarkerOptions markerOrig = new MarkerOptions().position(new LatLng(latitude, longitude)).title(modelLocationFoursquare.getName());
                        // Before the map is ready, onMapReady marks the listed venues instead.
                        if (mMap != null) {
                            mMap.addMarker(markerOrig);
                        }
                    }

                    // A new adapter is built on each response from the same list that the click
                    // listener indexes, so a row position maps to the right venue.
                    ListLocationdapter adapter = new ListLocationdapter(SelectLocationActivity.this, locationList);
                    final ListView listViewResult = (ListView) findViewById(R.id.list_view_location);
                    listViewResult.setAdapter(adapter);

                    listViewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position,
                                                long id) {
                            // finish only schedules the close, so the three preference writes
                            // below still run.
                            finish();

                            LocationFoursquareModel modelLocationFoursquare = new LocationFoursquareModel();
                            modelLocationFoursquare = locationList.get(position);

                            // Stored as strings, with the coordinates turned to text through "" +
                            // double.
                            getSharedPrefEditor().putString("locationpost", modelLocationFoursquare.getName()).commit();
                            getSharedPrefEditor().putString("latitude", ""+modelLocationFoursquare.getLatitude()).commit();
                            getSharedPrefEditor().putString("longitude", ""+modelLocationFoursquare.getLongitude()).commit();
                        }

                    });

                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Global.makeToast(SelectLocationActivity.this, "Volley Error",Toast.LENGTH_SHORT);
                pd.dismiss();
            }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };
            // 30000 ms is 30 seconds for the first attempt; the backoff doubles it for the 1 retry.
            int socketTimeout = 30000;
            // The first attempt waits 30000 ms, 30 s, and the default backoff doubles that for the
            // single retry.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            req.setRetryPolicy(policy);
            ApplicationMain.getInstance().addToRequestQueue(req, "ABC");
    }

    /**
     * Needs mMap, so it is only called from onMapReady.
     */
    private void setCurrentLocation() {
        MarkerOptions markerOrig = new MarkerOptions().position(new LatLng(latitude, longitude)).title("My Origin")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_posisition));
        mMap.addMarker(markerOrig);
        currentLocation = new LatLng(latitude, longitude);
        // Zoom 15 is close enough to show individual streets around the position.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(currentLocation)      // Sets the center of the map to location user
                .zoom(15)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Venues parsed before the map was ready got no marker from the response listener, so they
        // are marked here. Later responses add their own, which gives each venue one marker.
        for (LocationFoursquareModel venue : locationList) {
            mMap.addMarker(new MarkerOptions().position(new LatLng(venue.getLatitude(), venue.getLongitude())).title(venue.getName()));
        }
        // A new tracker takes a fresh reading, so the map centers on where the user is now rather
        // than on the onCreate value.
        gps = new GPSTracker(this);

        // check if GPS enabled
        if(gps.canGetLocation()){
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            setCurrentLocation();
        }
    }
}
