// Stand-in for the Facebook SDK's GraphRequest, written for this app: only the "me" request.
// executeAsync answers on the main thread: for the stand-in token, the stand-in account's id, name,
// first_name, last_name, email and gender (see FacebookSdk); for any other token, a null object and
// an error.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** A request to the graph service. */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * No network request or returned GraphRequestAsyncTask here, unlike the SDK's executeAsync.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || !FacebookSdk.STANDIN_TOKEN.equals(accessToken.getToken())) {
                    callback.onCompleted(null, new GraphResponse(new FacebookException()));
                    return;
                }
                // Always all six; the Graph API gives "me" only id and name unless asked for more
                // fields.
                JSONObject me = new JSONObject();
                try {
                    me.put("id", FacebookSdk.STANDIN_USER_ID);
                    me.put("name", FacebookSdk.STANDIN_NAME);
                    me.put("first_name", FacebookSdk.STANDIN_FIRST_NAME);
                    me.put("last_name", FacebookSdk.STANDIN_LAST_NAME);
                    me.put("email", FacebookSdk.STANDIN_EMAIL);
                    me.put("gender", FacebookSdk.STANDIN_GENDER);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse(null));
            }
        });
    }
}
