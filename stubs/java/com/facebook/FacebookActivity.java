/*
 * Stand-in for the Facebook SDK's FacebookActivity, the login screen: asks for the account's name
 * and email and returns the account's access token. The token (and the account's id) are derived
 * from the email, so the same account always gets the same token. The profiles it has handed out are
 * kept for GraphRequest.newMeRequest.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FacebookActivity extends Activity {

    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    // Profiles by access token, as the Graph API knows them.
    static final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();

    private EditText editTextName, editTextEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        editTextName = new EditText(this);
        editTextName.setHint("Name");
        editTextEmail = new EditText(this);
        editTextEmail.setHint("Email");
        Button btnContinue = new Button(this);
        btnContinue.setText("Continue");
        layout.addView(editTextName);
        layout.addView(editTextEmail);
        layout.addView(btnContinue);
        setContentView(layout);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn(editTextName.getText().toString(), editTextEmail.getText().toString());
            }
        });
    }

    private void logIn(String name, String email) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String token = "fb-" + String.format("%064x", new BigInteger(1, hash));
        String userId = new BigInteger(1, Arrays.copyOf(hash, 7)).toString();

        JSONObject profile = new JSONObject();
        try {
            profile.put("id", userId);
            profile.put("name", name);
            profile.put("email", email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        accounts.put(token, profile);

        Intent result = new Intent();
        result.putExtra(EXTRA_ACCESS_TOKEN, token);
        setResult(RESULT_OK, result);
        finish();
    }
}
