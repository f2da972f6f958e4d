/*
 * Shows the profile form: the text fields and the photo come from intent extras, the user id comes
 * from shared preferences, and the photo is loaded by the utils ImageLoader. Save shows a progress
 * dialog and calls updateProfile with the text of the fields at that moment. updateProfile sends a
 * form POST through the app's shared Volley queue, and both the reply listener and the error
 * listener dismiss the dialog before doing anything else.
 */
package talvilix.app.netjalanjalan.view.activity.authentication;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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
import talvilix.app.netjalanjalan.helper.ConfigHelper;
import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.utils.ImageLoader;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit form for the profile, filled from the extras ProfileActivity sends. Save posts the fields;
 * on success the screen closes and ProfileActivity reloads the profile in onResume.
 */
public class EditProfileActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText editTextName, editTextEmail, editTextPhone;
    private ImageView imageViewPhoto;
    private Button btnSave;
    private ProgressDialog pd;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pd = new ProgressDialog(this);
        pd.setMessage("Loading");

        // Read once in onCreate, with null as the default; it is sent as the userid field of every
        // save made from this screen.
        userId = getSharedPref().getString("userId", null);

        editTextName = (EditText) findViewById(R.id.edit_text_name);
        editTextEmail = (EditText) findViewById(R.id.edit_text_email);
        editTextPhone = (EditText) findViewById(R.id.edit_text_phone);
        imageViewPhoto = (ImageView) findViewById(R.id.image_view_photo);
        btnSave = (Button) findViewById(R.id.btn_save);

        // A missing extra gives null, and setText(null) shows an empty field, which a save then
        // sends as an empty string.
        editTextName.setText(getIntent().getStringExtra("name"));
        editTextEmail.setText(getIntent().getStringExtra("email"));
        editTextPhone.setText(getIntent().getStringExtra("phone_number"));
        // The loader's cache is static, so this new instance still shows a bitmap that another
        // screen has loaded; a null or empty url leaves the view's image as the layout set it.
        new ImageLoader(this).DisplayImage(getIntent().getStringExtra("url_photo"), imageViewPhoto);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd.show();
                // The text is read at click time and captured by getParams, so edits made after
                // the tap do not change the request.
                updateProfile(editTextName.getText().toString(),
                        editTextEmail.getText().toString(),
                        editTextPhone.getText().toString());
            }
        });
    }

    /**
     * Success: status "1". Failure: items.UserDetails.result.error_message, as the sign-up reply.
     */
    private void updateProfile(final String name, final String email, final String phone) {
        StringRequest req = new StringRequest(Request.Method.POST, ConfigHelper.URL_UPDATE_PROFILE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so the dialog closes even when the reply fails to
                        // parse.
                        pd.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getString turns a numeric status into text, so both 1 and "1" count
                            // as success; a missing status throws, and the exception is only
                            // logged, so the screen stays open with no message.
                            if (obj.getString("status").equals("1")) {
                                Global.makeToast(EditProfileActivity.this, "Success", Toast.LENGTH_SHORT);
                                finish();
                            } else {
                                // If any object on this path is missing, a JSONException is thrown
                                // and only logged, and no toast appears.
                                String errorMessage = obj.getJSONObject("items").getJSONObject("UserDetails")
                                        .getJSONObject("result").getString("error_message");
                                Global.makeToast(EditProfileActivity.this, "" + errorMessage, Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached after the retry policy gives up or on a non-success HTTP reply; the form
                // keeps its text, so Save can be pressed again.
                pd.dismiss();
                Global.makeToast(EditProfileActivity.this, "Volley Error", Toast.LENGTH_SHORT);
            }
        }) {
            // Volley calls this when it builds the form-encoded body; the field names differ from
            // the extras, for example fullname carries the name field.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userId);
                params.put("fullname", name);
                params.put("email", email);
                params.put("phone", phone);
                return params;
            }
        };

        int socketTimeout = 30000;
        // The first attempt times out at 30000 ms, and DefaultRetryPolicy's default is one retry
        // with multiplier 1: the retry waits 30000 + 30000 × 1 = 60000 ms, so a save with no
        // answer fails after about 90 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // CommentActivity uses the same tag, so cancelling by this tag would cancel its requests
        // too.
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }
}
