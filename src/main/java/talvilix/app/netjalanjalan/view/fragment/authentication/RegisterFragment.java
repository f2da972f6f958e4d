/*
 * Collects name, phone, email and password and creates an account with one form POST to the
 * NewUser endpoint. Pressing the keyboard's send action on the password field checks that no field
 * is empty and shows the progress dialog. It then calls registerAccount, or registerAccountFb,
 * which also sends the stored token, when the signFb session value is "1". Both response listeners
 * dismiss the dialog and walk items, UserDetails and result in the JSON reply. On status "1" they
 * save the user id and isAuthenticated, then finish the activity and open PreUploadActivity or
 * ProfileActivity depending on signInVia; otherwise they show the server's error_message.
 */
package talvilix.app.netjalanjalan.view.fragment.authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.model.response.SignUpResponseModel;
import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.utils.SendTracker;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.authentication.ProfileActivity;
import talvilix.app.netjalanjalan.view.activity.video.PreUploadActivity;
import talvilix.app.netjalanjalan.view.fragment.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment {

    private View view;
    private Button btnClose;
    private TextView textViewSignIn;
    private EditText editTextName, editTextPhone, editTextPassword, editTextEmail;
    /**
     * Each response listener overwrites these as it walks the reply; they carry no state from one
     * request to the next.
     */
    JSONObject objItems, objUserDetails, objResult;
    /**
     * Created in onCreateView, shown before each request, and dismissed in both the success and
     * the error listener.
     */
    private ProgressDialog pd;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_register, container, false);
        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Calls SendTracker with "signup" each time the view is created.
        new SendTracker().SendTrackers("signup");
        initComponent();
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Registering");

        // The close button, like the sign-in link, goes to SignInFragment through the base class's
        // back stack.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              setFragmentBackStack(SignInFragment.newInstance());
            }
        });
        // A signFb value of "1" pre-fills name and email from the session; any other value clears
        // all four fields.
        if(PreferenceHelper.getInstance().getSessionString("signFb").equals("1")){
            editTextName.setText(PreferenceHelper.getInstance().
                    getSessionString("name"));
            editTextEmail.setText(PreferenceHelper.getInstance().
                    getSessionString("email"));
        }else{
            editTextEmail.setText("");
            editTextName.setText("");
            editTextPhone.setText("");
            editTextPassword.setText("");
        }

        // Register when the send action is pressed on the password field
        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is handled: it returns true to consume the action, while
                // other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND){
                    // Any empty field stops here with a toast; nothing is sent and the dialog is
                    // not shown.
                    if(editTextName.getText().toString().equals("") ||
                            editTextName.getText().toString().isEmpty() ||
                            editTextEmail.getText().toString().equals("") ||
                            editTextEmail.getText().toString().isEmpty() ||
                            editTextPhone.getText().toString().equals("") ||
                            editTextPhone.getText().toString().isEmpty() ||
                            editTextPassword.getText().toString().equals("") ||
                            editTextPassword.getText().toString().isEmpty() ){
                        Global.makeToast(getActivity(), "Some fields are empty", Toast.LENGTH_SHORT);
                    }
                    else {
                        // The dialog is shown before the request is queued, and only the response
                        // or error listener dismisses it.
                        pd.show();
                        editTextPassword.performClick();
                        // The signFb flag is read again at send time, so the branch follows the
                        // session value at that moment, not at view creation.
                        if(PreferenceHelper.getInstance().getSessionString("signFb").equals("1")){
                            String token = PreferenceHelper.getInstance().
                                    getSessionString("token");
                            registerAccountFb(editTextName.getText().toString(),
                                    editTextPhone.getText().toString(),
                                    editTextEmail.getText().toString(),
                                    editTextPassword.getText().toString(),
                                    token);
                        }else {
                            registerAccount(editTextName.getText().toString(),
                                    editTextPhone.getText().toString(),
                                    editTextEmail.getText().toString(),
                                    editTextPassword.getText().toString());
                        }
                    }
                    return true;
                }
                return false;

            }
        });

        return view;
    }

    /**
     * Factory that AuthenticationFragment calls to create this screen.
     */
    public static BaseFragment newInstance(){
        BaseFragment baseFragment=new RegisterFragment();
        return baseFragment;
    }

    private void initComponent() {
        btnClose=(Button)view.findViewById(R.id.btn_close);
        editTextName=(EditText)view.findViewById(R.id.edit_text_name);
        editTextPhone=(EditText)view.findViewById(R.id.edit_text_phone);
        editTextPassword=(EditText)view.findViewById(R.id.edit_text_password);
        editTextEmail=(EditText)view.findViewById(R.id.edit_text_email);

        textViewSignIn=(TextView)view.findViewById(R.id.text_view_sign_in);
        // Html.fromHtml renders the u tag, so "Sign In" appears underlined.
        String sourceString = "Already have account <u>Sign In</u>";
        textViewSignIn.setText(Html.fromHtml(sourceString));



        textViewSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFragmentBackStack(SignInFragment.newInstance());
            }
        });
    }
    /**
     * Sends the four form fields to the NewUser endpoint with a Basic Authorization header and the
     * retry policy set below. Volley delivers the reply or the error to the listeners on the main
     * thread.
     */
    private void registerAccount(String name, String phone, String email, String password) {
        ApplicationMain.getInstance().getRequestQueue();
        String url = "https://api.media-app.example/api/Users/NewUser";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Dismissing before parsing means the dialog closes even when
                                    // the parsing below throws JSONException.
                                    pd.dismiss();
                                    JSONObject obj = new JSONObject(response);

                                    // Status "1" is success: the user fields come from
                                    // items.UserDetails.result.user, and any missing key throws
                                    // JSONException into the catch.
                                    if(obj.getString("status").equals("1")){

                                        objItems = obj.getJSONObject("items");
                                        objUserDetails = objItems.getJSONObject("UserDetails");
                                        if(obj.getString("status").equals("1")){
                                            objResult=objUserDetails.getJSONObject("result");
                                            JSONObject objUser = objResult.getJSONObject("user");

                                            String id = objUser.getString("id");
                                            String name = objUser.getString("name");
                                            String email = objUser.getString("email");
                                            String image_user = objUser.getString("image_user");
                                            String phone = objUser.getString("phone");

                                            SignUpResponseModel signUpResponseModel = new SignUpResponseModel();
                                            signUpResponseModel.setId(id);
                                            signUpResponseModel.setName(name);
                                            signUpResponseModel.setEmail(email);
                                            signUpResponseModel.setPhone(phone);
                                            signUpResponseModel.setImage_user(image_user);

                                            Global.makeToast(getActivity(), "Success", Toast.LENGTH_SHORT);
                                            // Stores userId and isAuthenticated in the session
                                            // before leaving the screen.
                                            PreferenceHelper.getInstance().saveSession("userId", id);
                                            PreferenceHelper.getInstance().saveSession("isAuthenticated", true);
                                            PreferenceHelper.getInstance().saveSession("userId", id);
                                            // A signInVia value of "video" leads to
                                            // PreUploadActivity, and any other value leads to
                                            // ProfileActivity. In both cases the host activity is
                                            // finished first, so back does not return to this
                                            // form.
                                            if(getSharedPref().getString("signInVia",null).equals("video")){
                                                getActivity().finish();
                                                Intent i = new Intent(getActivity(), PreUploadActivity.class);
                                                startActivity(i);
                                            }else{
                                                getActivity().finish();
                                                Intent i = new Intent(getActivity(), ProfileActivity.class);
                                                startActivity(i);
                                            }
                                        }
                                    }else{
                                        // Any other status reads error_message from
                                        // items.UserDetails.result and shows it, and the form
                                        // keeps its input.
                                        objItems = obj.getJSONObject("items");
                                        objUserDetails = objItems.getJSONObject("UserDetails");
                                        objResult=objUserDetails.getJSONObject("result");
                                        String error_message=objResult.getString("error_message");
                                        Global.makeToast(getActivity(), ""+error_message,Toast.LENGTH_SHORT);

                                    }

                                } catch (JSONException e) {
                                    // Malformed or unexpected JSON gets the error toast. The dialog
                                    // was already dismissed, and the form keeps its input.
                                    e.printStackTrace();
                                    Global.makeToast(getActivity(), "Volley Error", Toast.LENGTH_SHORT);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs for network errors, HTTP error codes and timeouts once the retry is
                        // used up; the form keeps its input.
                        Global.makeToast(getActivity(), "Volley Error", Toast.LENGTH_SHORT);
                        pd.dismiss();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String credentials = ApplicationMain.getInstance().getString(R.string.api_credentials_register);
                // Each request builds its own Basic Authorization header from the credentials
                // setting, Base64-encoded.
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(),
                        Base64.NO_WRAP);
                // Only Authorization is set here; Volley supplies the form-encoded content type
                // for the getParams body.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth);

                return headers;


            }

            // The values come from the method's parameters, captured when the request was built,
            // and are sent as a URL-encoded form body.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fullname", name);
                params.put("phone", phone);
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        // 30000 ms is 30 seconds per attempt. With Volley's default of one retry and a backoff
        // multiplier of 1, the retry's timeout doubles to 60000 ms (one minute).
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        req.setRetryPolicy(policy);
        // Queues the request under the tag "NETJalanJalan" through the application's shared queue
        // helper.
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }


    /**
     * Same request and reply handling as registerAccount, plus the access_token field. Success and
     * server-error toasts use the long duration, and userId is saved once.
     */
    private void registerAccountFb(String name, String phone, String email, String password, String accessToken) {
        ApplicationMain.getInstance().getRequestQueue();
        String url = "https://api.media-app.example/api/Users/NewUser";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // As in registerAccount, dismissing before parsing keeps a
                            // JSONException from leaving the dialog open.
                            pd.dismiss();
                            JSONObject obj = new JSONObject(response);


                            // Same reply shape as registerAccount: status "1" reads the user from
                            // items.UserDetails.result.user.
                            if(obj.getString("status").equals("1")){
                                objItems = obj.getJSONObject("items");
                                objUserDetails = objItems.getJSONObject("UserDetails");
                                if(obj.getString("status").equals("1")){
                                    objResult=objUserDetails.getJSONObject("result");
                                    JSONObject objUser = objResult.getJSONObject("user");

                                    String id = objUser.getString("id");
                                    String name = objUser.getString("name");
                                    String email = objUser.getString("email");
                                    String image_user = objUser.getString("image_user");
                                    String phone = objUser.getString("phone");

                                    SignUpResponseModel signUpResponseModel = new SignUpResponseModel();
                                    signUpResponseModel.setId(id);
                                    signUpResponseModel.setName(name);
                                    signUpResponseModel.setEmail(email);
                                    signUpResponseModel.setPhone(phone);
                                    signUpResponseModel.setImage_user(image_user);

                                    Global.makeToast(getActivity(), "Success", Toast.LENGTH_LONG);
                                    // Writes the same session keys as registerAccount.
                                    PreferenceHelper.getInstance().saveSession("userId", id);
                                    PreferenceHelper.getInstance().saveSession("isAuthenticated", true);
                                    // Same navigation choice as registerAccount, based on the
                                    // signInVia value.
                                    if(getSharedPref().getString("signInVia",null).equals("video")){
                                        getActivity().finish();
                                        Intent i = new Intent(getActivity(), PreUploadActivity.class);
                                        startActivity(i);
                                    }else{
                                        getActivity().finish();
                                        Intent i = new Intent(getActivity(), ProfileActivity.class);
                                        startActivity(i);
                                    }
                                }
                            }else{
                                // A failure status shows the server's error_message for the long
                                // duration.
                                objItems = obj.getJSONObject("items");
                                objUserDetails = objItems.getJSONObject("UserDetails");
                                objResult=objUserDetails.getJSONObject("result");
                                String error_message=objResult.getString("error_message");

                                Global.makeToast(getActivity(), ""+error_message,Toast.LENGTH_LONG);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed or unexpected JSON shows the same generic toast as a
                            // network failure; the dialog is already closed.
                            Global.makeToast(getActivity(),"Volley Error", Toast.LENGTH_SHORT);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts after the retry show a generic toast and then close
                // the dialog.
                Global.makeToast(getActivity(),"Volley Error", Toast.LENGTH_SHORT);
                pd.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Uses the same credentials resource and Base64 Basic header as registerAccount.
                String credentials = ApplicationMain.getInstance().getString(R.string.api_credentials_register);
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(),
                        Base64.NO_WRAP);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth);

                return headers;

            }

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fullname", name);
                params.put("phone", phone);
                params.put("email", email);
                params.put("password", password);
                // accessToken is the session "token" value, read when send was pressed.
                params.put("access_token", accessToken);
                return params;
            }
        };
        // Same timing as registerAccount: 30 seconds for the first attempt, and 60 for the
        // single default retry.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        req.setRetryPolicy(policy);
        // Queued under the same tag as registerAccount.
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }
}
