// Stand-in for the Cocos2d-x engine's local storage, kept in the app's own preferences.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxLocalStorage {
    private static SharedPreferences storage() {
        return Cocos2dxHelper.getActivity().getSharedPreferences("Cocos2dxLocalStorage", Context.MODE_PRIVATE);
    }

    public static String getItem(String key) {
        return storage().getString(key, null);
    }

    public static void setItem(String key, String value) {
        storage().edit().putString(key, value).apply();
    }
}
