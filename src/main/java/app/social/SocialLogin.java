/*
 * Singleton around Facebook login and message-dialog sharing. ensureCallbacks lazily creates one
 * CallbackManager, routes activity results to it through Cocos2dxHelper, and registers the login
 * callback; login and share call it first. Each login stores the caller's EventCallback. A
 * successful login leads to a Graph request handled by ProfileCallback, while cancel and error
 * report key "2" with "4" or "3".
 */
package app.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

import app.data.EventCallback;

public class SocialLogin {
    private static final SocialLogin INSTANCE = new SocialLogin();
    /**
     * Null until ensureCallbacks runs; afterwards it is shared by login and every message dialog.
     */
    private CallbackManager callbackManager;
    /**
     * Replaced on each login call, so results go to the latest caller; null before any login.
     */
    private EventCallback listener;

    private SocialLogin() {
        callbackManager = null;
    }

    /**
     * Does nothing when no login has set a listener yet.
     */
    static void notifyListener(SocialLogin owner, String key, String data) {
        EventCallback listener = owner.listener;
        if (listener != null) {
            listener.onEvent(key, data);
        }
    }

    public static SocialLogin getInstance() {
        return INSTANCE;
    }

    public synchronized void ensureCallbacks() {
        // Synchronized and guarded by the null check, so the activity-result hook and login
        // callback are registered only once.
        if (callbackManager != null) return;
        callbackManager = CallbackManager.Factory.create();
        Cocos2dxHelper.addOnActivityResultListener(new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
                return false;
            }
        });
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        ProfileCallback callback = new ProfileCallback(SocialLogin.this, accessToken);
                        Bundle parameters = new Bundle();
                        // Requests only these fields; ProfileCallback reads id, name, gender and
                        // picture.data.url from the response.
                        parameters.putString("fields", "id,name,gender,picture");
                        GraphRequest request = GraphRequest.newMeRequest(accessToken, callback);
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        SocialLogin.notifyListener(SocialLogin.this, "2", "4");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        SocialLogin.notifyListener(SocialLogin.this, "2", "3");
                    }
                });
    }

    public void login(Activity activity, EventCallback callback) {
        if (activity == null) return;
        ensureCallbacks();
        this.listener = callback;
        // Logging out first clears any current session before the new permission request.
        LoginManager.getInstance().logOut();
        List<String> permissions = Arrays.asList("public_profile", "email");
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    public void share(Activity activity, final String url, final String quote) {
        if (activity == null)return;
        ensureCallbacks();
        // Does nothing when the message dialog cannot be shown on this device.
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setQuote(quote)
                    .build();
            MessageDialog dialog = new MessageDialog(activity);
            // Share results are ignored apart from printing errors.
            dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException e) {
                    e.printStackTrace();
                }
            });
            dialog.show(content);
        }
    }
}
