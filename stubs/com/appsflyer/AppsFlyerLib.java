// Stand-in for the AppsFlyer SDK: attribution from this machine, events recorded under the log
// tag "AppsFlyer".
// start answers with the conversion data that the setting stub.appsflyer.conversion holds as
// JSON, or fails when it holds none.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        // The dev key is only logged and the context is ignored, while the real SDK uses them to
        // identify the app.
        Log.i("AppsFlyer", "init " + devKey);
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        Log.i("AppsFlyer", "start");
        final AppsFlyerConversionListener listener = this.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            String data = System.getProperty("stub.appsflyer.conversion");
            if (TextUtils.isEmpty(data)) {
                listener.onConversionDataFail("no conversion data");
            } else {
                listener.onConversionDataSuccess(JSON.parseObject(data));
            }
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Events are only logged here; the real SDK sends them to AppsFlyer's servers.
        Log.i("AppsFlyer", "logEvent " + eventName + " " + JSON.toJSONString(eventValues));
    }

    /** Made once per install and kept. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
