/*
 * Runnable posted to the main thread that starts a social login for the activity and forwards each
 * key and data pair the login reports to the JS side.
 */
package app.social;

import android.app.Activity;

import app.bridge.BridgeUtils;
import app.data.EventCallback;

final class LoginTask implements Runnable {
    final Activity activity;

    LoginTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SocialLogin.getInstance().login(activity, new EventCallback() {
            @Override
            public void onEvent(String key, String data) {
                BridgeUtils.sendToJs(key, data);
            }
        });
    }
}
