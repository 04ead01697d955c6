// Stand-in for the Facebook SDK: sign-in, Graph requests, sharing and app events answer from this
// machine, recorded under the log tag "Facebook".
// Showing starts an ACTION_SEND intent with the link and the quote.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    int requestCode() {
        return 0xFB02;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(requestCode(), callback, data -> new Sharer.Result());
    }

    public void show(ShareLinkContent content) {
        Log.i("Facebook", getClass().getSimpleName() + " " + content.getContentUrl() + " " + content.getQuote());
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()))
                .putExtra("quote", content.getQuote());
        // Unlike the real dialog, which shows Facebook's share screen, this starts a plain-text
        // ACTION_SEND, and startActivityForResult throws ActivityNotFoundException when no app
        // handles it.
        activity.startActivityForResult(intent, requestCode());
    }
}
