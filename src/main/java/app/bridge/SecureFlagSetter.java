/*
 * A main-thread task that records the screenshot setting in NativeBridge, then adds or clears
 * FLAG_SECURE on the activity window, which blocks screenshots and screen recording while set.
 */
package app.bridge;

import android.app.Activity;
import android.view.WindowManager;

final class SecureFlagSetter implements Runnable {
    final boolean enabled;
    final Activity activity;

    SecureFlagSetter(boolean enabled, Activity activity) {
        this.enabled = enabled;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The setting is stored before the window is touched, so it changes even if the window
        // update throws.
        NativeBridge.screenshotDisabled = enabled;
        try {
            if (enabled) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
