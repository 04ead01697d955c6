/*
 * Answers device and package queries keyed by the payload's type. It returns null for a null
 * activity, a null payload or any type it does not handle, so NativeBridge moves on to its next
 * handler. Version code, version name and package name come from one PackageManager lookup whose
 * result is cached in static fields and shared by every query that needs them.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import org.cocos2dx.lib.Cocos2dxHelper;

import app.data.EventPayload;
import app.data.ValueHolder;

public class DeviceInfo {
    private static String versionName = "";
    private static int versionCode;
    private static String packageName = "";

    public static ValueHolder queryDeviceInfo(Activity act, EventPayload args) {
        ValueHolder ret = null;
        if (act == null || args == null) {
            return ret;
        }

        int t = args.getType();
        if (t == 1) {
            // The battery level is a fraction scaled to a truncated percent, so 0.456 becomes
            // "45".
            String res = (int) (Cocos2dxHelper.getBatteryLevel() * 100) + "";
            ret = new ValueHolder(res);
        } else if (t == 2) {
            Cocos2dxHelper.vibrate(3.0f);
            // A holder built with no argument is non-null, which marks the request as handled
            // without a value.
            ret = new ValueHolder();
        } else if (t == 7) {
            loadPackageInfo(act);
            String res = "" + versionCode;
            ret = new ValueHolder(res);
        } else if (t == 8) {
            loadPackageInfo(act);
            ret = new ValueHolder(versionName);
        } else if (t == 9) {
            loadPackageInfo(act);
            ret = new ValueHolder(packageName);
        } else if (t == 12) {
            String res = Build.MODEL;
            ret = new ValueHolder(res);
        } else if (t == 36) {
            // Reads the label through the Cocos activity rather than act; a missing activity or a
            // label id of 0 throws, is caught here, and leaves the name empty.
            Activity activity = Cocos2dxHelper.getActivity();
            String appName = "";
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                int labelRes = packageInfo.applicationInfo.labelRes;
                appName = activity.getResources().getString(labelRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ret = new ValueHolder(appName);
        }

        return ret;
    }

    /**
     * Returns 0 if the package lookup has never succeeded.
     */
    public static int getVersionCode(Context context) {
        loadPackageInfo(context);
        return versionCode;
    }

    private static void loadPackageInfo(Context context) {
        if (context == null) {
            return;
        }
        // A non-empty package name marks the cache as filled, so the lookup runs only once; after
        // a failed lookup the fields stay empty and the next call tries again.
        if (!TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
