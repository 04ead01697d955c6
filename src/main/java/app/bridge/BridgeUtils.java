/*
 * Bridges native results to the Cocos JavaScript side and runs work through RxJava. subscribe
 * wraps a ResultCallback so that its getValue runs on the io scheduler and its onResult or onError
 * runs on the Android main thread. runInBackground and runOnMainThread choose which of those two
 * halves runs the Runnable. sendToJs queues a script on the GL thread that hands a named,
 * Base64-encoded payload to cc.jsCall.
 */
package app.bridge;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import app.data.EventCallback;

public class BridgeUtils {

    /**
     * A null callback is ignored; otherwise the JSON text is forwarded under the event name "5".
     */
    static void sendResult(EventCallback callback, JSONObject data) {
        if (callback != null) {
            callback.onEvent("5", data.toJSONString());
        }
    }

    public static void subscribe(final ResultCallback callback) {
        CallbackHolder holder = new CallbackHolder(callback);
        Observable.create(holder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new CallbackSubscriber(callback));
    }

    public static void runInBackground(final Runnable runnable) {
        subscribe(new RunOnGetCallback(runnable));
    }

    /**
     * The value step still passes through the io thread first, so the Runnable always runs later,
     * never inline, even when this is called from the main thread.
     */
    public static void runOnMainThread(final Runnable runnable) {
        subscribe(new RunOnResultCallback(runnable));
    }

    public static void sendToJs(String content, String data) {
        try {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject wrapJo = new JSONObject();
                    wrapJo.put("c", "v" + content);

                    // Base64 keeps the payload free of quotes that would end the single-quoted
                    // script literal; for example, content "5" and data "{}" give
                    // cc.jsCall('{"c":"v5","v":"e30="}').
                    wrapJo.put("v", Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));

                    String script = "cc.jsCall('" + wrapJo.toJSONString() + "')";
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
