/*
 * Singleton that starts the AppsFlyer SDK once and keeps the latest conversion data as a JSON
 * string, plus its media source. Data comes either from the SDK conversion callback or, during
 * init, from the copy saved in the "dddd" preferences under key "ad". Both paths go through
 * saveConversion, which stores and persists the JSON and sends event "4" to the JS side.
 */
package app.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import app.bridge.BridgeUtils;

public class AttributionTracker {
    private static final AttributionTracker INSTANCE = new AttributionTracker();
    private String mediaSource;
    private String conversionJson;
    private boolean initialized;

    private AttributionTracker() {
        mediaSource = "";
        conversionJson = "";
        initialized = false;
    }

    public static AttributionTracker getInstance() {
        return INSTANCE;
    }

    /**
     * mediaSource changes only when the data has a non-empty media_source, so an earlier value
     * survives otherwise.
     */
    private void saveConversion(SharedPreferences sp, JSONObject data) {
        try {
            conversionJson = data.toJSONString();
            Log.d("js", "conversion data " + conversionJson);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        String source = data.getString("media_source");
        if (!TextUtils.isEmpty(source))
            mediaSource = source;
        sp.edit().putString("ad", conversionJson).apply();
        BridgeUtils.sendToJs("4", "");
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public String getConversionJson() { return conversionJson; }

    /**
     * Guarded by initialized under the instance lock, so only the first call registers the
     * listener and starts the SDK.
     */
    public synchronized void init2(Context context) {
        if (initialized) return;
        initialized = true;

        SharedPreferences sp = context.getSharedPreferences("dddd", Context.MODE_PRIVATE);

        AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // The map is serialized and reparsed to turn it into a fastjson object.
                saveConversion(sp, JSON.parseObject(JSON.toJSONString(conversionData)));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", listener, context.getApplicationContext());
        AppsFlyerLib.getInstance().start(context);
        // Replays the persisted conversion at startup so its values and the JS notification do not
        // wait for the SDK callback.
        String saved = sp.getString("ad", "");
        if (!TextUtils.isEmpty(saved)) {
            saveConversion(sp, JSON.parseObject(saved));
        }
    }
}
