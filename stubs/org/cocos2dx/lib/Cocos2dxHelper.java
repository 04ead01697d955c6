// Stand-in for the Cocos2d-x engine's helper: the current activity, one engine thread, battery
// and vibration through Android's own services.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxHelper {
    static final String GL_THREAD = "GLThread";
    static final List<PreferenceManager.OnActivityResultListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The real helper queues runnables on the GL view's render thread, while here one daemon
     * thread named GLThread runs them in order, which is the thread that evalString checks for.
     */
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, GL_THREAD);
        thread.setDaemon(true);
        return thread;
    });
    private static Activity activity;

    static void init(Activity activity) {
        Cocos2dxHelper.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }

    /** The sticky battery broadcast's level over its scale; 0 when there is none. */
    public static float getBatteryLevel() {
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return 0f;
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (float) scale : 0f;
    }

    public static void vibrate(float seconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate((long) (seconds * 1000));
    }

    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        listeners.add(listener);
    }
}
