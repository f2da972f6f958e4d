/*
 * Shows the sign-in screen and logs the user in either with email and password or through
 * Facebook, both against the same SignUser endpoint. onCreateView inflates the layout and wires
 * the views. The keyboard Send action on the password field calls loginAttemp, while the Facebook
 * button runs onFblogin, whose Graph callback stores email and name in fields and then calls
 * loginAttempFacebook with the access token. A successful response saves userId and
 * isAuthenticated through PreferenceHelper, finishes the host activity and opens PreUploadActivity
 * or ProfileActivity depending on the signInVia preference. Facebook results only reach the login
 * callback because onActivityResult forwards them to callbackManager.
 */
package talvilix.app.netjalanjalan.view.fragment.authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.model.response.SignInResponseModel;
import talvilix.app.netjalanjalan.utils.Global;
import talvilix.app.netjalanjalan.utils.SendTracker;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.authentication.ProfileActivity;
import talvilix.app.netjalanjalan.view.activity.video.PreUploadActivity;
import talvilix.app.netjalanjalan.view.fragment.base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the Facebook button; every other view gets its own
 * anonymous listener in initComponent.
 */
public class SignInFragment extends BaseFragment implements View.OnClickListener{

    public static final String KEY_ID = "id";

    /**
     * Inflated root, kept so initComponent can look up child views; it is set in onCreateView
     * before initComponent runs.
     */
    private View view;
    private TextView textViewRegister, textViewForgotPass;
    private Button btnClose, btnFacebook;
    private LoginButton btnLoginFb;
    private EditText editTextEmail, editTextPassword;
    /**
     * Created anew on each Facebook button click in onFblogin, and fed by onActivityResult.
     */
    private CallbackManager callbackManager;
    /**
     * One dialog shared by both login paths: it is shown before a request and dismissed in that
     * request's response or error listener.
     */
    ProgressDialog pd;
    /**
     * Facebook token from the latest successful login, set in onSuccess and passed to
     * loginAttempFacebook; it stays empty until then.
     */
    String accessToken = "";

    /**
     * Last parsed parts of a SignUser response, overwritten by each response handled in
     * loginAttemp or loginAttempFacebook.
     */
    JSONObject objUserLogin, objItems;
    /**
     * Facebook profile values from the Graph callback, set to an empty string when the key is null
     * or absent; they are read later if the account must be registered.
     */
    String email, name;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before inflation because the layout contains the Facebook LoginButton, which needs
        // the SDK set up.
        FacebookSdk.sdkInitialize(getActivity());
        view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        new SendTracker().SendTrackers("Sign In");
        // pd is created before initComponent because the password field's Send handler shows it.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("login");
        initComponent();

        // btnFacebook is only assigned inside initComponent, so this listener must be set after
        // that call; clicks go to onClick below.
        btnFacebook.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onFblogin() {
        callbackManager = CallbackManager.Factory.create();
        // Opens the Facebook login flow asking for email and public_profile; the result comes back
        // later through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));

        // Drop any previous Facebook session before the new login completes
        if(!(AccessToken.getCurrentAccessToken() == null)) {
            if(!(AccessToken.getCurrentAccessToken().getToken().equals(""))) {
                Log.e("Login", "Logout token");
                LoginManager.getInstance().logOut();
            }
        }

        // Registering after the login has started still works because the result is delivered
        // through onActivityResult, after this method returns.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {

                        accessToken = loginResult.getAccessToken().getToken();
                        Log.e("Login","Access token login");

                        // Fetches the user's own profile with the new token; the backend is called
                        // only after this request completes.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject json, GraphResponse response) {

                                        Log.e("Login", "login graph " + json);

                                        // On a Graph error nothing further happens: there is no
                                        // backend call and no dialog, so the user stays on this
                                        // screen.
                                        if (response.getError() == null) {

                                            try {

                                                // isNull is true both for a missing key and for a
                                                // JSON null, so an account with no email gives email
                                                // = "".
                                                if(json.isNull("email")) {
                                                    email = "";
                                                } else {
                                                    email = json.getString("email");
                                                }

                                                if(json.isNull("name")) {
                                                    name = "";
                                                } else {
                                                    name = json.getString("name");
                                                }

                                                System.out.println("success email " + email + " - " + name);

                                                // Passes the accessToken field set above in
                                                // onSuccess, which is the same token this Graph
                                                // request used.
                                                loginAttempFacebook(accessToken);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }

                                });

                        Bundle parameters = new Bundle();
                        // Only name and email are read from the reply; the other requested fields
                        // are ignored.
                        parameters.putString("fields", "id,name,email,gender,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        Log.d("ABC", "On cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("ABC", error.toString());
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // editTextEmail is assigned in initComponent from onCreateView, which the fragment
        // lifecycle runs before onResume.
        editTextEmail.clearFocus();
    }

    public static BaseFragment newInstance(){
        return new SignInFragment();
    }

    private void initComponent(){
        textViewRegister = (TextView) view.findViewById(R.id.text_view_register);
        textViewForgotPass = (TextView) view.findViewById(R.id.text_view_forgot_password);

        btnLoginFb = (LoginButton) view.findViewById(R.id.btn_login_fb);

        // Html.fromHtml turns the u tag into an underline, so only "Register now" appears
        // underlined.
        String sourceString = "Don't have an account? <u>Register now</u>";

        textViewRegister.setText(Html.fromHtml(sourceString));

        textViewRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFragmentBackStack(RegisterFragment.newInstance());
            }
        });

        textViewForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFragmentBackStack(ForgotPasswordFragment.newInstance());
            }
        });

        btnClose = (Button) view.findViewById(R.id.btn_close);
        btnFacebook = (Button) view.findViewById(R.id.btn_facebook);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close finishes the whole host activity rather than removing only this fragment.
                getActivity().finish();
            }
        });

        editTextPassword = (EditText) view.findViewById(R.id.edit_text_password);
        editTextEmail = (EditText) view.findViewById(R.id.edit_text_email);

        // Email login runs from the keyboard's Send action on the password field; this fragment
        // wires no other trigger for it.
        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Returning true for Send consumes the action, so the keyboard's default handling
                // does not also run; any other action returns false.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Any blank field gives a toast and no request; for example, a filled email
                    // with an empty password.
                    if(editTextEmail.getText().toString().equals("") == true ||
                            editTextEmail.getText().toString().isEmpty() == true ||
                            editTextPassword.getText().toString().equals("") == true ||
                            editTextPassword.getText().toString().isEmpty() == true) {
                        Global.makeToast(getActivity(), "Some fields are empty", Toast.LENGTH_SHORT);
                    } else {
                        // The dialog is shown here rather than in loginAttemp, and loginAttemp's
                        // listeners dismiss it.
                        pd.show();
                        editTextPassword.performClick();
                        // The text is read when Send is pressed and captured as final values that
                        // getParams uses.
                        loginAttemp(editTextEmail.getText().toString(), editTextPassword.getText().toString());
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void loginAttemp(final String email, final String password) {
        RequestQueue queue;

        queue = ApplicationMain.getInstance().getRequestQueue();

        String url = "https://api.sample-host.example/api/Users/SignUser";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject obj = null;

                        try {

                            // Dismissed first, so the dialog closes whatever the status or parse
                            // outcome.
                            pd.dismiss();

                            obj = new JSONObject(response);
                            String status = obj.getString("status");

                            // Status "1" means success, with the user in items.UserLogIn.item[0].
                            // Any missing key throws JSONException, which gets the error toast,
                            // and the screen stays open.
                            if (status.equals("1")) {

                                objItems = obj.getJSONObject("items");
                                objUserLogin = objItems.getJSONObject("UserLogIn");

                                JSONArray item = objUserLogin.getJSONArray("item");

                                // Only the first user in the item array is used.
                                JSONObject jsonObject = item.getJSONObject(0);
                                String token = jsonObject.getString("token");
                                String id = jsonObject.getString("id");
                                String name = jsonObject.getString("name");
                                String email = jsonObject.getString("email");

                                SignInResponseModel signInResponseModel = new SignInResponseModel();
                                signInResponseModel.setToken(token);
                                signInResponseModel.setId(id);
                                signInResponseModel.setName(name);
                                signInResponseModel.setEmail(email);

                                // These two keys form the session written on success.
                                PreferenceHelper.getInstance().saveSession("userId", id);
                                PreferenceHelper.getInstance().saveSession("isAuthenticated", true);

                                // image_user is also required here; unlike the Facebook path, this
                                // path stores the profile picture as img_pp.
                                PreferenceHelper.getInstance().saveSession("img_pp", jsonObject.getString("image_user"));

                                // A signInVia value of "video" sends the user to
                                // PreUploadActivity; any other value opens ProfileActivity.
                                if(getSharedPref().getString("signInVia", null).equals("video")) {
                                    // finish() does not detach the fragment at once, so
                                    // getActivity() still returns the activity for building the
                                    // Intent.
                                    getActivity().finish();
                                    Intent i = new Intent(getActivity(), PreUploadActivity.class);
                                    startActivity(i);
                                } else {
                                    getActivity().finish();
                                    Intent i = new Intent(getActivity(), ProfileActivity.class);
                                    startActivity(i);
                                }
                            } else {
                                // On failure, the server's message is read from
                                // items.UserLogIn.status and shown as the toast text.
                                objItems = obj.getJSONObject("items");
                                objUserLogin = objItems.getJSONObject("UserLogIn");
                                String status_error = objUserLogin.getString("status");

                                Global.makeToast(getActivity(), status_error + "", Toast.LENGTH_SHORT);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Global.makeToast(getActivity(), "Volley Error", Toast.LENGTH_SHORT);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, and timeouts after the retry, end here.
                Global.makeToast(getActivity(), "Volley Error", Toast.LENGTH_SHORT);
                pd.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Credentials come from a string resource and are sent as HTTP Basic auth; NO_WRAP
                // stops Base64 from adding a line break, which a header value can't hold.
                String credentials = ApplicationMain.getInstance().getString(R.string.api_credentials_sign_in);
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(),
                        Base64.NO_WRAP);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams(){
                // Volley sends these as a form-encoded POST body.
                Map<String,String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);

                return params;
            }
        };

        // 30,000 ms is 30 seconds per attempt. With one retry and backoff 1f, the retry waits
        // 30,000 + 30,000 × 1 = 60,000 ms. A timed-out POST can therefore reach the
        // server twice.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        // Added to the app-wide queue from ApplicationMain under the tag "NETJalanJalan".
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each activity result to the Facebook CallbackManager, which triggers onSuccess,
        // onCancel or onError in onFblogin.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Compared by reference, so only clicks from btnFacebook start Facebook login.
        if(v == btnFacebook) {
            onFblogin();
        }
    }

    private void loginAttempFacebook(final String accessToken) {
        RequestQueue queue;

        // Changes the shared dialog's text; it stays "Loading" for later shows in this fragment,
        // since nothing sets it back.
        pd.setMessage("Loading");
        pd.show();

        System.out.println("SUCCESS LOGIN FB JALAN");

        queue = ApplicationMain.getInstance().getRequestQueue();

        String url = "https://api.sample-host.example/api/Users/SignUser";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed at once, so no outcome below leaves the dialog open.
                        pd.dismiss();
                        JSONObject obj = null, json = null;
                        String status = null;

                        try {
                            // If the body fails to parse, the error toast shows and nothing more
                            // happens.
                            obj = new JSONObject(response);
                            status = obj.getString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Global.makeToast(getActivity(), "Volley Error", Toast.LENGTH_SHORT);
                            return;
                        }

                        System.out.println("SUCCESS LOGIN FB " + obj);
                        System.out.println("SUCCESS");

                        // Status "0": the Facebook account has no user yet, so continue to registration
                        if(status.equals("0")) {
                            Global.makeToast(getActivity(), "You haven't sign in yet. Please register first.", Toast.LENGTH_SHORT);
                            // Hands the Facebook name, email and token to the registration screen
                            // through the session; they come from the fields set in the Graph
                            // callback, not from this response.
                            PreferenceHelper.getInstance().saveSession("name", name);
                            PreferenceHelper.getInstance().saveSession("email", email);
                            PreferenceHelper.getInstance().saveSession("signFb", "1");
                            PreferenceHelper.getInstance().saveSession("token", accessToken);
                            // isAuthenticated is not written on this path, so the user is still
                            // not signed in.
                            setFragmentBackStack(RegisterFragment.newInstance());
                        } else {

                            System.out.println("SUCCESS LOGIN FB");

                            System.out.println("SUCCESS LOGIN FB 2 "+ obj);

                            try {
                                // Unlike email login, the user sits at
                                // items.UserLogIn.result.user, a single object rather than an
                                // array.
                                json = obj.getJSONObject("items").getJSONObject("UserLogIn");
                                JSONObject objResult = json.getJSONObject("result");
                                JSONObject objUser = objResult.getJSONObject("user");

                                objResult.getString("token");
                                // These locals shadow the name and email fields, so the fields
                                // keep the Graph values.
                                String id = objUser.getString("id");
                                String name = objUser.getString("name");
                                String email = objUser.getString("email");

                                System.out.println("SUCCESS LOGIN FB 3 "+ id);

                                pd.dismiss();

                                SignInResponseModel signInResponseModel = new SignInResponseModel();
                                signInResponseModel.setId(id);
                                signInResponseModel.setName(name);
                                signInResponseModel.setEmail(email);

                                // Same session keys as email login, but this path writes no
                                // img_pp.
                                PreferenceHelper.getInstance().saveSession("userId", id);
                                PreferenceHelper.getInstance().saveSession("isAuthenticated", true);

                                // Same routing as email login: "video" goes to PreUploadActivity,
                                // anything else to ProfileActivity.
                                if(getSharedPref().getString("signInVia", null).equals("video")) {
                                    getActivity().finish();
                                    System.out.println("SUCCESS LOGIN FB PRE UPLOAD");
                                    Intent i = new Intent(getActivity(), PreUploadActivity.class);
                                    startActivity(i);
                                } else {
                                    getActivity().finish();
                                    System.out.println("SUCCESS LOGIN FB PROFILE");
                                    Intent i = new Intent(getActivity(), ProfileActivity.class);
                                    startActivity(i);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Global.makeToast(getActivity(), "Volley Error", Toast.LENGTH_SHORT);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike email login, a network failure only logs and closes the dialog; no toast
                // is shown.
                Log.e("NETJJ", "" + error.getMessage());
                error.printStackTrace();
                pd.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String credentials = ApplicationMain.getInstance().getString(R.string.api_credentials_sign_in);
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(),
                        Base64.NO_WRAP);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // Only the Facebook access token is posted, with no email or password.
                params.put("access_token", accessToken);
                return params;
            }
        };

        int socketTimeout = 30000; // Waktu dalam milidetik
        // Same 30-second timeout and retry policy as loginAttemp.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }
}
