/*
 * Opens the system share chooser for a plain-text ACTION_SEND that carries the given text, using
 * the given title. The three values are fixed when it is built, so it can be handed to whatever
 * thread runs it.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;

/**
 * Offers the text through a share chooser with the given title.
 */
final class TitledTextRunnable implements Runnable {
    final String content;
    final String title;
    final Activity activity;

    TitledTextRunnable(String content, String title, Activity activity) {
        this.content = content;
        this.title = title;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // createChooser wraps the send intent in ACTION_CHOOSER, with the title as EXTRA_TITLE
            // and the send intent as EXTRA_INTENT, which is what JobsTest.shareText reads back.
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            // A failure to start, such as no activity that can handle the chooser, is printed and
            // swallowed.
            e.printStackTrace();
        }
    }
}
