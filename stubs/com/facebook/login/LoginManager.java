// Stand-in for the Facebook SDK: sign-in, Graph requests, sharing and app events answer from this
// machine, recorded under the log tag "Facebook".
// Sign-in answers through the engine activity's onActivityResult with a new token, or with cancel
// or error when the setting stub.facebook.login says "cancel" or "error".
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LoginManager {
    static final int REQUEST_CODE = 0xFB01;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, callback,
                data -> new LoginResult(new AccessToken(data.getStringExtra("token"))));
    }

    public void logOut() {
        Log.i("Facebook", "logOut");
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("Facebook", "logIn " + permissions);
        String answer = System.getProperty("stub.facebook.login", "");
        Intent data = new Intent();
        int resultCode = Activity.RESULT_OK;
        if ("cancel".equals(answer)) {
            resultCode = Activity.RESULT_CANCELED;
        } else if ("error".equals(answer)) {
            resultCode = Activity.RESULT_FIRST_USER;
            data.putExtra("error", "sign-in failed");
        } else {
            data.putExtra("token", UUID.randomUUID().toString());
        }
        final int result = resultCode;
        // Unlike the real manager, no login screen opens: the answer goes straight back to the
        // activity, which must be a Cocos2dxActivity or the posted task throws ClassCastException.
        new Handler(Looper.getMainLooper()).post(
                () -> ((Cocos2dxActivity) activity).onActivityResult(REQUEST_CODE, result, data));
    }
}
