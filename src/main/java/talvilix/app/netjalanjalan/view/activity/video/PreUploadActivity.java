/*
 * Gathers a video's title, description, category and campaign before upload, and shows the
 * location picked on another screen. onCreate starts two POST requests whose replies fill the
 * category and campaign spinners. Each spinner is backed by a pair of parallel lists, so a
 * selected position maps back to a server id. Tapping the location label opens the picker, and
 * onResume reloads the label when this screen returns. The upload button requires a non-empty
 * title, saves the fields and replaces this screen with the upload screen.
 */
package talvilix.app.netjalanjalan.view.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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
import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes the video before upload: title, description, category, campaign and location. Upload
 * stores them in shared preferences, where UploadActivity reads them, and opens UploadActivity.
 */
public class PreUploadActivity extends BaseActivity implements View.OnClickListener {

    private EditText editTextTitle, editTextDescription;
    private Spinner spinnerCategory, spinnerCampaign;
    private TextView textViewLocation;
    private Button btnUpload;

    /**
     * Names and ids are appended in the same order and only together, so index i in a names list
     * always has its id at index i in the ids list. The spinners show the names; onClick uses the
     * selected index to read the id.
     */
    private List<String> categoryNames = new ArrayList<>();
    private List<Integer> categoryIds = new ArrayList<>();
    private List<String> campaignNames = new ArrayList<>();
    private List<Integer> campaignIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_upload);

        editTextTitle = (EditText) findViewById(R.id.edit_text_title);
        editTextDescription = (EditText) findViewById(R.id.edit_text_description);
        spinnerCategory = (Spinner) findViewById(R.id.spinner_category);
        spinnerCampaign = (Spinner) findViewById(R.id.spinner_campaign);
        textViewLocation = (TextView) findViewById(R.id.text_view_location);
        btnUpload = (Button) findViewById(R.id.btn_upload);

        textViewLocation.setOnClickListener(this);
        btnUpload.setOnClickListener(this);

        getCategories();
        getCampaigns();
    }

    /**
     * onResume also runs after returning from the location picker, so the label picks up the new
     * choice. It is blank when nothing is stored under that key.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // SelectLocationActivity stores the picked venue's name here before it closes
        textViewLocation.setText(getSharedPref().getString("locationpost", ""));
    }

    /**
     * Two views share this listener, and the sender is matched by reference. A tap on any other
     * view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == textViewLocation) {
            startActivity(new Intent(PreUploadActivity.this, SelectLocationActivity.class));
        } else if (v == btnUpload) {
            // Only an exactly empty title is rejected, so a title of spaces passes. The
            // description may be empty.
            if (editTextTitle.getText().toString().equals("")) {
                Global.makeToast(PreUploadActivity.this, "Title is empty", Toast.LENGTH_SHORT);
            } else {
                // getSelectedItemPosition returns -1 when the spinner has no items, for example
                // when the request failed or the status was not "1", and 0 is then stored instead
                // of an id. Example: shown categories with ids 5 and 9 give the spinner two rows,
                // and selecting row 1 stores 9.
                int category = spinnerCategory.getSelectedItemPosition() < 0 ? 0
                        : categoryIds.get(spinnerCategory.getSelectedItemPosition());
                int campaign = spinnerCampaign.getSelectedItemPosition() < 0 ? 0
                        : campaignIds.get(spinnerCampaign.getSelectedItemPosition());
                // commit writes synchronously, so the values are saved before the next screen is
                // started.
                getSharedPrefEditor()
                        .putString("title", editTextTitle.getText().toString())
                        .putString("description", editTextDescription.getText().toString())
                        .putInt("category", category)
                        .putInt("campaign", campaign)
                        .commit();
                // Finishing first removes this screen from the back stack, so Back from the upload
                // screen does not return here.
                finish();
                startActivity(new Intent(PreUploadActivity.this, UploadActivity.class));
            }
        }
    }

    /**
     * Same request and reply as ExploreActivity's category list; only shown categories are offered.
     */
    private void getCategories() {
        StringRequest req = new StringRequest(Request.Method.POST, ConfigHelper.URL_CATEGORIES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // When status is not "1" the spinner never gets an adapter and stays
                            // empty.
                            if (obj.getString("status").equals("1")) {
                                JSONArray objListCategory = obj.getJSONObject("items").getJSONArray("listCategory");
                                for (int i = 0; i < objListCategory.length(); i++) {
                                    JSONObject jsonObject = objListCategory.getJSONObject(i);
                                    // Hidden categories are added to neither list, so the spinner
                                    // positions stay aligned with categoryIds. Example: ids 5
                                    // (shown), 7 (hidden) and 9 (shown) give categoryIds [5, 9].
                                    if (jsonObject.getString("isShow").equals("1")) {
                                        categoryIds.add(jsonObject.getInt("categoryid"));
                                        categoryNames.add(jsonObject.getString("name"));
                                    }
                                }
                                // The adapter is set only after the loop finishes. If a
                                // JSONException is thrown partway through, the lists are partly
                                // filled but the spinner shows nothing.
                                spinnerCategory.setAdapter(new ArrayAdapter<>(PreUploadActivity.this,
                                        android.R.layout.simple_spinner_dropdown_item, categoryNames));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Global.makeToast(PreUploadActivity.this, "Volley Error", Toast.LENGTH_SHORT);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("category_parent", "");
                params.put("name", "");
                return params;
            }
        };
        // The socket timeout is 30 seconds per attempt, with the library's default retry count and
        // backoff. Every request in these files uses the same policy and the same queue tag.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }

    /**
     * Reply: items.listCampaign, each with campaignid and name.
     */
    private void getCampaigns() {
        // No getParams override, so the POST has no form fields.
        StringRequest req = new StringRequest(Request.Method.POST, ConfigHelper.URL_CAMPAIGN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("status").equals("1")) {
                                JSONArray arrListCampaign = obj.getJSONObject("items").getJSONArray("listCampaign");
                                for (int i = 0; i < arrListCampaign.length(); i++) {
                                    JSONObject jsonObject = arrListCampaign.getJSONObject(i);
                                    // Unlike categories, every campaign in the reply is offered,
                                    // with no show flag checked.
                                    campaignIds.add(jsonObject.getInt("campaignid"));
                                    campaignNames.add(jsonObject.getString("name"));
                                }
                                spinnerCampaign.setAdapter(new ArrayAdapter<>(PreUploadActivity.this,
                                        android.R.layout.simple_spinner_dropdown_item, campaignNames));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Global.makeToast(PreUploadActivity.this, "Volley Error", Toast.LENGTH_SHORT);
            }
        });
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }
}
