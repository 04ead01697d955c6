// Stand-in for the Facebook SDK: sign-in, Graph requests, sharing and app events answer from this
// machine, recorded under the log tag "Facebook".
// The "me" request answers the account that the setting stub.facebook.profile holds as JSON, or
// null when it holds none.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    /**
     * The access token is ignored, while the real request sends it to the Graph API, so any token
     * gets the same answer here.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Log.i("Facebook", "me " + parameters);
        new Handler(Looper.getMainLooper()).post(() -> {
            String profile = System.getProperty("stub.facebook.profile");
            JSONObject json = null;
            try {
                json = profile == null ? null : new JSONObject(profile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onCompleted(json, new GraphResponse());
        });
    }
}
