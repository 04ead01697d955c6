/*
 * A Runnable that puts plain text on the system clipboard; NativeBridge runs it on the main
 * thread.
 */
package app.bridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

final class ClipboardCopier implements Runnable {
    final Context context;
    final String text;

    ClipboardCopier(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            // A null context or empty text leaves the clipboard untouched, and any exception from
            // the clipboard service is printed and swallowed.
            if (context == null || TextUtils.isEmpty(text)) return;
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            if (clipboard == null) return;
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
