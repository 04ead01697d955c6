/*
 * Looks up one entry in the application's manifest meta-data and returns it as a string. A missing
 * bundle, a missing entry or any lookup error all give the empty string.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the app's manifest meta-data.
 */
public final class ManifestMetaData {
    /**
     * Returns the value of the meta-data entry with this name, or "" when there is none.
     */
    public static String getString(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            // Non-string entries come back through toString, so an integer value 5 is returned as
            // "5".
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            // The error is printed to stderr and is never passed on to the caller.
            e.printStackTrace();
            return "";
        }
    }
}
