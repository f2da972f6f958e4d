/*
 * Stand-in for the Facebook SDK's GraphRequest: newMeRequest answers with the profile (id, name,
 * email) that the stand-in sign-in (FacebookActivity) recorded for the token, limited to the
 * "fields" parameter like the Graph API (id and name when none are asked for).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, after the caller's current work, as the SDK does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject profile = accessToken == null ? null : FacebookActivity.accounts.get(accessToken.getToken());
                if (profile == null) {
                    callback.onCompleted(null, new GraphResponse(new FacebookException("Invalid OAuth access token.")));
                    return;
                }
                String fields = parameters.getString("fields", "id,name");
                JSONObject json = new JSONObject();
                try {
                    for (String field : fields.split(",")) {
                        if (profile.has(field)) {
                            json.put(field, profile.get(field));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(json, new GraphResponse(null));
            }
        });
    }
}
