/*
 * Shows the splash screen, waits one second on a background thread, then asks the ads endpoint for
 * zone 1 and picks the next screen. A usable ad sets the static Constants.isAdsAvailable flag,
 * stores the ad's image id in preferences and leads to the ad screen. No ad, a bad response or a
 * network error clears the flag and leads to home. On a first install every path goes to the
 * walkthrough instead, which reads the flag later, and each path finishes the splash.
 */
package talvilix.app.netjalanjalan.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.model.ads.AdsImageModel;
import talvilix.app.netjalanjalan.model.ads.AdsModel;
import talvilix.app.netjalanjalan.utils.Constants;
import talvilix.app.netjalanjalan.view.ApplicationMain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The one-second wait runs on a plain thread so the UI thread keeps drawing the splash.
        // LoadAds only queues the request, and Volley delivers the callbacks on the main thread,
        // where startActivity and finish run.
        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(1000);
                    LoadAds();

                } catch (Exception e){

                }
            }
        };
        timer.start();
    }

    /**
     * The method returns as soon as the request is queued; all routing happens later in the
     * listeners below.
     */
    private void LoadAds() {
        ApplicationMain.getInstance().getRequestQueue();

        String url = "http://api.travelapp.example/api/ads/listads";
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println("ALEX "+obj.toString());

                    String status = obj.getString("status");
                    // The flag is set when status is "1" and at least one ad is listed; an empty
                    // items array goes on as if no ad was listed.
                    if(status.equals("1") && obj.getJSONArray("items").length() > 0){
                        // The flag is set before the item is parsed. If parsing then throws, the
                        // catch sets it back to false.
                        Constants.isAdsAvailable = true;
                        JSONArray arrItems = obj.getJSONArray("items");
                        if(arrItems.length() > 0){
                            // Only the first listed ad is used, and any later items are ignored.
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
                            // Only the first image is read. An empty "images" array throws here,
                            // and the catch below goes on as if no ad was listed.
                            JSONObject objImg = arrImages.getJSONObject(0);
                            // This image id is what gets saved under the "adsUrl" session key
                            // below; for example, imgid 7 stores 7.
                            int imgId = objImg.getInt("imgid");

                            AdsImageModel adsImageModel = new AdsImageModel();
                            adsImageModel.setImageId(imgId);

                            //Save to SharedPreferences LoadAds() data
                            PreferenceHelper.getInstance().saveSession("adsUrl", imgId);

                            // A first install goes to the walkthrough even when an ad exists.
                            // Otherwise the ad screen gets the ad id as a string extra, so ads_id
                            // 12 becomes "12".
                            if(PreferenceHelper.getInstance().isFirstInstalled()) {
                                startActivity(new Intent(SplashActivity.this, WalkthroughActivity.class));
                            } else {
                                Intent i = new Intent(SplashActivity.this, AdsActivity.class);
                                i.putExtra("ads_id", String.valueOf(adsId));
                                startActivity(i);
                            }
                            finish();
                        }
                    } else {
                        // A status other than "1", or "1" with an empty items array, lands here
                        // and routes as if no ad exists.
                        Constants.isAdsAvailable = false;
                        if(PreferenceHelper.getInstance().isFirstInstalled()) {
                            startActivity(new Intent(SplashActivity.this, WalkthroughActivity.class));
                        } else {
                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                        }
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Constants.isAdsAvailable = false;
                    // Same routing as the no-ad branch, written as one conditional.
                    startActivity(new Intent(SplashActivity.this, PreferenceHelper.getInstance().isFirstInstalled() ? WalkthroughActivity.class : HomeActivity.class));
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            // A network error goes on as if no ad was listed.
            @Override
            public void onErrorResponse(VolleyError error) {
                Constants.isAdsAvailable = false;
                startActivity(new Intent(SplashActivity.this, PreferenceHelper.getInstance().isFirstInstalled() ? WalkthroughActivity.class : HomeActivity.class));
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The request always asks for zone "1".
                params.put("zone", "1");
                return params;
            }
        };

        // The timeout is in milliseconds. 30000 ms is 30 s for the first attempt.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }
}
