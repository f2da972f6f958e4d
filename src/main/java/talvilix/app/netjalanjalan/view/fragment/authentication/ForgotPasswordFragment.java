/*
 * Lets a user ask for a password reset by email. A click shows a loading dialog and posts the
 * typed text as the "email" form field. Both the reply and the error path dismiss the dialog
 * before showing a toast, so the dialog is closed whatever the outcome. The reply's status field
 * is not checked: whatever message the server puts at the expected path is shown.
 */
package talvilix.app.netjalanjalan.view.fragment.authentication;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.fragment.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the typed email to the reset-password endpoint and shows the server's message,
 * items.ForgotPass.message, in a toast.
 */
public class ForgotPasswordFragment extends BaseFragment {

    private View view;
    private EditText editTextEmail;
    private Button btnSend;
    /**
     * Created once per view in onCreateView and shared by the click handler and both response
     * listeners.
     */
    private ProgressDialog pd;

    public static BaseFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading");

        editTextEmail = (EditText) view.findViewById(R.id.edit_text_email);
        btnSend = (Button) view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request is queued. The text is sent as typed, so
                // an empty field still produces a request.
                pd.show();
                resetPassword(editTextEmail.getText().toString());
            }
        });
        return view;
    }

    /**
     * email is final so the getParams override can read it when Volley builds the body.
     */
    private void resetPassword(final String email) {
        StringRequest req = new StringRequest(Request.Method.POST, ConfigHelper.URL_RESET_PASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a malformed reply that throws JSONException
                        // still closes the dialog, but no toast appears.
                        pd.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String message = obj.getJSONObject("items").getJSONObject("ForgotPass").getString("message");
                            Global.makeToast(getActivity(), message, Toast.LENGTH_SHORT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Global.makeToast(getActivity(), "Volley Error", Toast.LENGTH_SHORT);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                return params;
            }
        };
        // The timeout is 30 seconds per attempt, with the library's default retries.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        ApplicationMain.getInstance().addToRequestQueue(req, "NETJalanJalan");
    }
}
