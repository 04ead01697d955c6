/*
 * Central dispatcher for requests from the game scripts. dispatch hands the payload down a chain:
 * EventDispatcher first, then the analytics, attribution, device, clipboard and miscellaneous
 * groups, and it returns the first non-null ValueHolder. Each group matches on the payload's
 * integer type and leaves ret null for types it does not own, so the next group gets its turn. A
 * holder built with no argument means the request was accepted without a value, while a null
 * return means no handler took it. Without a current activity, only EventDispatcher can answer.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.space.unstoppable.views.WebActivity;

import app.data.EventCallback;
import app.data.EventPayload;
import app.data.ValueHolder;
import app.ids.AdIdProvider;
import app.social.AttributionTracker;
import app.social.EventDispatcher;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class NativeBridge {
    /**
     * Null until the first type 35 request; after that it caches, for the rest of the process,
     * whether logo.png sits in the asset root.
     */
    private static Boolean hasLogo;
    // 由 SecureFlagSetter 设置，打开 WebActivity 时传入
    static boolean screenshotDisabled;

    public static ValueHolder dispatch(EventPayload args) {
        Activity act = Cocos2dxHelper.getActivity();
        ValueHolder ret;

        // EventDispatcher gets the first chance, so any type it answers never reaches the groups
        // below.
        ret = EventDispatcher.dispatch(act, args);
        if (ret != null) {
            return ret;
        }

        // 谷歌
        if (act != null) {
            int t = args.getType();
            if (t == 13) {
                // 安装渠道信息
                int fromPlay = 0;
                try {
                    // The installer name is compared with the two Google Play installer packages;
                    // any other or null installer, or a lookup error, leaves fromPlay at 0, and
                    // the result is returned as "0" or "1".
                    String installer = act.getPackageManager().getInstallerPackageName(act.getPackageName());
                    if ("com.android.vending".equals(installer) || "com.google.android.feedback".equals(installer)) {
                        fromPlay = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = new ValueHolder(fromPlay + "");
            } else if (t == 14) {
                String adId = AdIdProvider.getAdId(act);
                ret = new ValueHolder(adId);
            } else if (t == 16) {
                // 谷歌事件
                String name = args.getString(1);
                String value = args.getString(2);
                if (!TextUtils.isEmpty(name)) {
                    final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(act);
                    Bundle bundle = null;
                    boolean skipLog = false;
                    try {
                        JSONObject jo = JSON.parseObject(value);
                        if (jo != null) {
                            bundle = new Bundle();
                            for (Map.Entry<String, Object> entry : jo.entrySet()) {
                                Object v = entry.getValue();
                                // Every numeric JSON value is logged as a double and anything else
                                // as its string form; for example, {"lvl":3,"mode":"hard"} gives
                                // lvl 3.0 and mode "hard".
                                if (v instanceof BigDecimal) {
                                    bundle.putDouble(entry.getKey(), ((BigDecimal) v).doubleValue());
                                } else if (v instanceof Long) {
                                    bundle.putDouble(entry.getKey(), (Long) v);
                                } else if (v instanceof Integer) {
                                    bundle.putDouble(entry.getKey(), (Integer) v);
                                } else if (v instanceof Double) {
                                    bundle.putDouble(entry.getKey(), (Double) v);
                                } else if (v instanceof Float) {
                                    bundle.putDouble(entry.getKey(), (Float) v);
                                } else {
                                    // A null JSON value throws here; the catch then leaves skipLog
                                    // false, so the event is logged with only the keys put before
                                    // it.
                                    bundle.putString(entry.getKey(), v.toString());
                                }
                            }
                        } else {
                            skipLog = true;
                        }
                    } catch (Exception e) {
                        // Text that is not a JSON object ends up here with bundle still null, so
                        // the event is logged without parameters.
                        e.printStackTrace();
                    }
                    // 参数为空时不上报
                    if (!skipLog) {
                        analytics.logEvent(name, bundle);
                    }
                }
                // 返回空对象
                ret = new ValueHolder();
            } else if (t == 28) {
                String referrer = AdIdProvider.getInstallReferrer(act);
                ret = new ValueHolder(referrer);
            }
        }
        if (ret != null) {
            return ret;
        }

        // AF
        if (act != null) {
            int t = args.getType();
            if (t == 31) {
                // Argument 1 is the revenue amount and argument 2 the event name, which is also
                // sent as the content type; the currency and content id are fixed.
                float value = args.getFloat(1);
                String name = args.getString(2);
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put(AFInAppEventParameterName.REVENUE, value);
                hashMap.put(AFInAppEventParameterName.CURRENCY, "INR");
                hashMap.put(AFInAppEventParameterName.CONTENT_TYPE, name);
                hashMap.put(AFInAppEventParameterName.CONTENT_ID, "1");
                AppsFlyerLib.getInstance().logEvent(act.getApplication(), name, hashMap);
                ret = new ValueHolder();
            } else if (t == 32) {
                // 上报事件
                String name = args.getString(1);
                String value = args.getString(2);
                try {
                    // Each parsed key and value is copied as is; when parsing fails or yields
                    // null, no event is sent, yet the call still returns a holder.
                    JSONObject jsonObject = JSON.parseObject(value);
                    if (jsonObject != null) {
                        HashMap<String, Object> map = new HashMap<>();
                        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                            map.put(entry.getKey(), entry.getValue());
                        }
                        AppsFlyerLib.getInstance().logEvent(act.getApplication(), name, map);
                    }
                } catch (Exception e) {
                }
                ret = new ValueHolder();
            } else if (t == 33) {
                // 获取广告来源
                String ms = AttributionTracker.getInstance().getMediaSource();
                ret = new ValueHolder(ms);
            } else if (t == 34) {
                String conv = AttributionTracker.getInstance().getConversionJson();
                ret = new ValueHolder(conv);
            } else if (t == 37) {
                String id = AppsFlyerLib.getInstance().getAppsFlyerUID(act);
                ret = new ValueHolder(id);
            }
        }
        if (ret != null) {
            return ret;
        }

        // 设备信息
        ret = DeviceInfo.queryDeviceInfo(act, args);
        if (ret != null) {
            return ret;
        }

        // 剪贴板等
        if (act != null) {
            int t = args.getType();
            if (t == 3) {
                String content = args.getString(1);
                // The copy happens on the main thread after this call has already returned.
                BridgeUtils.runOnMainThread(new ClipboardCopier(act, content));
                ret = new ValueHolder();
            } else if (t == 4) {
                String title = args.getString(1);
                String content = args.getString(2);
                BridgeUtils.runOnMainThread(
                        new TitledTextRunnable(content, title, act)
                );
                ret = new ValueHolder();
            } else if (t == 11) {
                String md5 = null;
                // Reads the Cocos activity again instead of using act.
                Context context = Cocos2dxHelper.getActivity();
                if (context == null) {
                    md5 = "";
                } else {
                    try {
                        // Serialised with any other code that locks ManifestMetaData.class.
                        synchronized (ManifestMetaData.class) {
                            String path = context.getApplicationInfo().sourceDir;
                            // Hashes the installed package file at sourceDir; any exception, or a
                            // null hash, gives an empty string.
                            md5 = FileHash.md5(new File(path));
                        }
                    } catch (Exception e) {
                        md5 = "";
                    }
                }
                ret = new ValueHolder(md5 == null ? "" : md5);
            }
        }
        if (ret != null) {
            return ret;
        }

        // 杂项
        if (act != null) {
            int t = args.getType();
            if (t == 5) {
                // Looks up, through ManifestMetaData, the manifest meta-data entry named by
                // argument 1.
                ret = new ValueHolder(ManifestMetaData.getString(act, args.getString(1)));
            } else if (t == 6) {
                String url = args.getString(1);
                String title = args.getString(2);
                // The flag is read at launch, so the page sees only SecureFlagSetter tasks that
                // have already run; a type 40 request still queued for the main thread is not
                // reflected.
                boolean disableScreenshot = screenshotDisabled;
                // An empty URL opens nothing, but the request still counts as handled.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(act, WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("disableScreenshot", disableScreenshot);
                    try {
                        act.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ret = new ValueHolder();
            } else if (t == 17) {
                // 在后台处理文件，进度通过事件 "5" 回传给 JS
                String from = args.getString(1);
                String to = args.getString(2);
                final EventCallback eventCallback = new JsEventSender();
                Unzipper unzipper = new Unzipper();
                // A missing path is reported at once as a failure event (state 1, empty message)
                // sent straight to JS, the same shape ProgressReporter.onFailure sends.
                if (from == null || to == null) {
                    JSONObject jo = new JSONObject();
                    jo.put("state", 1);
                    jo.put("msg", "");
                    BridgeUtils.sendToJs("5", jo.toJSONString());
                } else {
                    File input = new File(from);
                    File output = new File(to);
                    Unzipper.Listener listener = new ProgressReporter(eventCallback);
                    UnzipTask task = new UnzipTask(
                            unzipper,
                            input,
                            output,
                            listener
                    );
                    // The task runs inside getValue on the io thread and this call returns a
                    // holder right away; ProgressReporter, given to the task as its listener,
                    // forwards what it receives to JS as event "5" through JsEventSender.
                    BridgeUtils.subscribe(new RunOnGetCallback(task));
                }
                ret = new ValueHolder();
            } else if (t == 35) {
                // The asset root is listed once per process; an IOException caches false.
                if (hasLogo == null) {
                    AssetManager assetManager = act.getAssets();
                    boolean has = false;
                    try {
                        String[] files = assetManager.list("");
                        for (String file : files) {
                            if (file.equals("logo.png")) {
                                has = true;
                                break;
                            }
                        }
                    } catch (IOException e) {
                    }

                    hasLogo = has;
                }

                JSONObject jo = new JSONObject();
                String res = Cocos2dxLocalStorage.getItem("pkn");
                // "pn" falls back to "1016" when local storage has no "pkn" item.
                jo.put("pn", TextUtils.isEmpty(res) ? "1016" : res);
                jo.put("haveLogo", hasLogo);

                boolean isVPN = false;
                ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean isOldMode = false;
                // On API 23 and above, the active network's capabilities decide first; older
                // devices go straight to the interface scan.
                if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    android.net.Network activeNetwork = connectivityManager.getActiveNetwork();
                    NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(activeNetwork);
                    if (caps != null) {
                        // A network counts as a VPN if it lacks NOT_VPN or has the VPN transport;
                        // null capabilities leave false, which triggers the scan below.
                        isVPN = !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) || caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                    }
                } else {
                    isOldMode = true;
                }
                // The scan runs when the capabilities found no VPN, or on older devices, and its
                // result replaces the earlier value: an up interface named tun0 gives true,
                // otherwise false. For example, capabilities reporting no VPN while tun0 is up
                // give true. When the capabilities already reported a VPN, the scan is skipped and
                // true stands.
                if (!isVPN || isOldMode) {
                    List<String> interfaces = new ArrayList<>();
                    try {
                        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                            if (!intf.isUp())
                                continue;
                            interfaces.add(intf.getName());
                        }
                    } catch (Exception reason) {
                    }
                    isVPN = interfaces.contains("tun0");
                }

                jo.put("isVpn", isVPN);
                jo.put("country", Locale.getDefault().getCountry());

                String aID = "";
                try {
                    // Any error leaves id1 as an empty string.
                    aID = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jo.put("id1", aID);

                StringBuilder sb = new StringBuilder();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // ABIs are joined with "|", for example "arm64-v8a|armeabi-v7a"; older devices
                    // report their primary and secondary ABI in the same form.
                    for (String cpu : Build.SUPPORTED_ABIS) {
                        if (!TextUtils.isEmpty(sb)) {
                            sb.append("|");
                        }
                        sb.append(cpu);
                    }
                } else {
                    sb.append(Build.CPU_ABI).append("|").append(Build.CPU_ABI2);
                }
                jo.put("cpu", sb.toString());

                jo.put("manufacturer", Build.MANUFACTURER);
                jo.put("brand", Build.BRAND);
                jo.put("model", Build.MODEL);

                TimeZone timeZone = TimeZone.getDefault();
                // Short name of the default zone, with daylight time ignored.
                jo.put("tz", timeZone.getDisplayName(false, TimeZone.SHORT));

                boolean hasSim = true;
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
                    int simState = telephonyManager.getSimState();
                    // Only the absent and unknown SIM states count as no SIM; if the telephony
                    // service throws, hasSim stays true.
                    switch (simState) {
                        case TelephonyManager.SIM_STATE_ABSENT:
                        case TelephonyManager.SIM_STATE_UNKNOWN:
                            hasSim = false;
                            break;
                        default:
                            hasSim = true;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jo.put("sim", hasSim);

                try {
                    // The five telephony fields are put in order, so an exception stops at that
                    // point and later keys such as sim0 are left out.
                    TelephonyManager telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
                    String simOperator = telephonyManager.getSimOperator();
                    jo.put("sim1", simOperator);
                    String networkOperator = telephonyManager.getNetworkOperator();
                    jo.put("sim2", networkOperator);
                    String simCountryIso = telephonyManager.getSimCountryIso();
                    jo.put("sim3", simCountryIso);
                    String networkCountryIso = telephonyManager.getNetworkCountryIso();
                    jo.put("sim4", networkCountryIso);
                    int deviceType = telephonyManager.getPhoneType();
                    jo.put("sim0", deviceType);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isRoot = false;
                try {
                    // Root is inferred only from an su binary in one of two system paths.
                    if ((new File("/system/bin/su").exists()) || (new File("/system/xbin/su").exists())) {
                        isRoot = true;
                    }
                } catch (Exception ignored) {
                }
                jo.put("rt", isRoot);

                Currency currency = Currency.getInstance(Locale.getDefault());
                jo.put("currency", currency.getCurrencyCode());

                // "dd" holds Base64 of the JSON built so far, so it encodes every other field but
                // not itself; it must stay the last field added before serialising.
                jo.put("dd", Base64.encodeToString(jo.toJSONString().getBytes(), Base64.NO_WRAP));

                String data = jo.toJSONString();
                ret = new ValueHolder(data);
            } else if (t == 39) {
                String packageName = args.getString(1);
                boolean has = false;
                try {
                    // getPackageInfo throws when the package is not installed, which leaves has
                    // false and returns "0".
                    act.getPackageManager().getPackageInfo(packageName, 0);
                    has = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String res = has ? "1" : "0";
                ret = new ValueHolder(res);
            } else if (t == 40) {
                boolean enable = args.getBoolean(1);
                // The window flag and screenshotDisabled change only when the task runs on the
                // main thread, after this call returns.
                BridgeUtils.runOnMainThread(new SecureFlagSetter(enable, act));
                ret = new ValueHolder();
            }
        }
        // Null here means no handler in the chain took this type.
        return ret;
    }

    /**
     * Reflects the most recent SecureFlagSetter that has run.
     */
    public static boolean isScreenshotDisabled() {
        return screenshotDisabled;
    }
}
