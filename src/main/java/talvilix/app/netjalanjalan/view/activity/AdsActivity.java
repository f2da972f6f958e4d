/*
 * Shows a full-screen ad image and opens the ad's target link in a browser when the image is
 * tapped. onCreate first shows an image whose id comes from the session, then LoadAds asks the
 * server for the ad list. On a good reply, LoadAds swaps in the first ad's first image and
 * replaces the tap listener so that it reports that ad's id. AdsClick posts the id to the click
 * endpoint and opens the returned url. The close button leaves this screen for HomeActivity.
 */
package talvilix.app.netjalanjalan.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.model.ads.AdsImageModel;
import talvilix.app.netjalanjalan.model.ads.AdsModel;
import talvilix.app.netjalanjalan.view.ApplicationMain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private NetworkImageView imageViewAds;
    private ImageLoader imageLoader;
    private Button btnClose;
    /**
     * Written from the first image of a successful listads reply; within this class they are only
     * copied into the AdsImageModel.
     */
    String filePath, encfilename;
    private int ads_Id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        imageViewAds = (NetworkImageView) findViewById(R.id.image_view_ads);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes before the start, so this screen leaves the back stack and Back
                // from Home does not return to the ad.
                finish();
                Intent i = new Intent(AdsActivity.this, HomeActivity.class);
                startActivity(i);
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        // The int stored under "adsUrl" is used as the image id in the query string, not as a URL.
        int imgId = PreferenceHelper.getInstance().getSessionInt("adsUrl");
        imageLoader = ApplicationMain.getInstance().getImageLoader();
        // NetworkImageView fetches through the shared ImageLoader asynchronously, so hiding the
        // progress bar on the next line does not wait for the image.
        imageViewAds.setImageUrl("http://api.tripservice.example/api/img/get?id="+imgId, imageLoader);
        progressBar.setVisibility(View.GONE);
        // The extra is read as a string; on tap, Integer.parseInt throws NumberFormatException if
        // it is not numeric.
        String adsId = getIntent().getStringExtra("ads_id");
        imageViewAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened without an ad id (from the walkthrough), a tap waits for LoadAds' listener.
                if (adsId != null) {
                    AdsClick(Integer.parseInt(adsId));
                }
            }
        });
        // Called after the listener above is set, so a successful reply's listener replaces it
        // rather than the other way round.
        LoadAds();
    }


    private void LoadAds(){
        ApplicationMain.getInstance().getRequestQueue();
        String url = "http://api.tripservice.example/api/ads/listads";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden as soon as any reply arrives, even one that fails to parse.
                            progressBar.setVisibility(View.GONE);
                            JSONObject obj = new JSONObject(response);
                            System.out.println("DEBUG "+obj.toString());
                            String status = obj.getString("status");
                            // Status is compared as a string; any value other than "1" leaves the
                            // image and listener from onCreate in place.
                            if(status.equals("1")){
                                JSONArray arrItems = obj.getJSONArray("items");
                                // Only the first item is used; an empty array leaves the screen
                                // unchanged.
                                if(arrItems.length() > 0){
                                    JSONObject objItems = arrItems.getJSONObject(0);
                                    int adsId = objItems.getInt("ads_id");
                                    int providerId = objItems.getInt("provider_id");
                                    String title = objItems.getString("title");
                                    String url = objItems.getString("url");
                                    int isDeleted = objItems.getInt("isDeleted");
                                    AdsModel adsModel = new AdsModel();
                                    adsModel.setAdsId(adsId);
                                    adsModel.setProviderId(providerId);
                                    adsModel.setTitle(title);
                                    adsModel.setUrl(url);
                                    adsModel.setIsDeleted(isDeleted);

                                    JSONArray arrImages = objItems.getJSONArray("images");
                                    // An empty images array throws JSONException here, which the
                                    // catch only logs, so the image and listener from onCreate
                                    // stay.
                                    JSONObject objImg = arrImages.getJSONObject(0);
                                    int imgId = objImg.getInt("imgid");
                                    filePath = objImg.getString("filepath");
                                    encfilename = objImg.getString("encfilename");
                                    AdsImageModel adsImageModel = new AdsImageModel();
                                    adsImageModel.setImageId(imgId);
                                    adsImageModel.setFilePath(filePath);
                                    adsImageModel.setEncFileName(encfilename);
                                    imageLoader = ApplicationMain.getInstance().getImageLoader();
                                    imageViewAds.setImageUrl("http://api.tripservice.example/api/img/get?id="+imgId, imageLoader);
                                    // The captured adsId is the int from this reply, so taps
                                    // report the loaded ad even when the intent carried no ads_id.
                                    imageViewAds.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AdsClick(adsId);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the progress bar changes; the image and listener set
                // in onCreate remain active.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Volley sends these params as the form-encoded body of the POST.
                params.put("zone", "1");
                return params;
            }

        };
        // Each attempt waits up to 30000 ms; DefaultRetryPolicy retries DEFAULT_MAX_RETRIES times,
        // adding timeout times the backoff multiplier to the timeout on each retry.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }

    /**
     * adsId is final so the anonymous getParams below can capture it for the request body.
     */
    private void AdsClick(final int adsId){
        ApplicationMain.getInstance().getRequestQueue();
        String url = "http://api.tripservice.example/api/ads/clickads";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Expects items to be an object holding a clickedAds array; a missing
                            // key or an empty array throws JSONException, and no browser opens.
                            JSONArray arrItems = obj.getJSONObject("items").getJSONArray("clickedAds");
                            JSONObject objItems = arrItems.getJSONObject(0);
                            String urlAds = objItems.getString("url");
                            // ACTION_VIEW with the reply's url lets the system pick an app for it,
                            // usually a browser.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAds));
                            startActivity(browserIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed click report keeps the user on this screen without opening any link.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ads_id", String.valueOf(adsId));
                return params;
            }

        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }
}
