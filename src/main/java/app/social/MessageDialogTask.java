/*
 * Runnable that opens the message-dialog share for the given URL and quote through the SocialLogin
 * singleton.
 */
package app.social;

import android.app.Activity;

final class MessageDialogTask implements Runnable {
    final Activity activity;
    final String url;
    final String quote;

    MessageDialogTask(Activity activity, String url, String quote) {
        this.activity = activity;
        this.url = url;
        this.quote = quote;
    }

    @Override
    public void run() {
        SocialLogin.getInstance().share(activity, url, quote);
    }
}
