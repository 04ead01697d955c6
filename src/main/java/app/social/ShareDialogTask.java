/*
 * Runnable that shows a link share dialog for the URL and quote when the device can show one, and
 * does nothing otherwise.
 */
package app.social;

import android.app.Activity;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

final class ShareDialogTask implements Runnable {
    final Activity activity;
    final String url;
    final String quote;

    ShareDialogTask(Activity activity, String url, String quote) {
        this.activity = activity;
        this.url = url;
        this.quote = quote;
    }

    @Override
    public void run() {
        if (activity == null)return;
        // Makes sure the callback manager exists and receives activity results before any dialog
        // opens.
        SocialLogin.getInstance().ensureCallbacks();
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setQuote(quote)
                    .build();
            new ShareDialog(activity).show(content);
        }
    }
}
