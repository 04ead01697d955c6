package app.bridge;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import app.data.EventCallback;

public class BridgeUtils {

    /**
     * Every result goes out on event "5". A null callback drops it.
     */
    static void sendResult(EventCallback callback, JSONObject data) {
        if (callback != null) {
            callback.onEvent("5", data.toJSONString());
        }
    }

    /**
     * The subscriber forwards results to callback.onResult and errors to callback.onError.
     */
    public static void subscribe(final ResultCallback callback) {
        CallbackHolder holder = new CallbackHolder(callback);
        io.reactivex.internal.operators.observable.ObservableCreate source = new io.reactivex.internal.operators.observable.ObservableCreate(holder);
        io.reactivex.Scheduler scheduler = io.reactivex.schedulers.Schedulers.io();
        Objects.requireNonNull(scheduler, "scheduler is null");
        io.reactivex.Observable observable = new io.reactivex.internal.operators.observable.ObservableSubscribeOn(source, scheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        CallbackSubscriber subscriber = new CallbackSubscriber(callback);
        if ((Object) subscriber instanceof io.reactivex.observers.SafeObserver) {
            observable.subscribe(subscriber);
        } else {
            observable.subscribe(new io.reactivex.observers.SafeObserver(subscriber));
        }
    }

    /**
     * The runnable runs when the callback's getValue is called.
     */
    public static void runInBackground(final Runnable runnable) {
        subscribe(new RunOnGetCallback(runnable));
    }

    /**
     * The runnable runs when the subscriber delivers a result to onResult.
     */
    public static void runOnMainThread(final Runnable runnable) {
        subscribe(new RunOnResultCallback(runnable));
    }

    /**
     * The script is built and evaluated on the GL thread.
     */
    public static void sendToJs(String content, String data) {
        try {
            final String finalContent = content;
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject wrapJo = new JSONObject();
                    // Names get a "v" prefix, so event "5" becomes "v5".
                    wrapJo.put("c", new StringBuilder().append("v").append(finalContent).toString());

                    byte[] encodeData = data.getBytes();
                    // Base64 without line breaks keeps quotes and newlines in data out of the
                    // single-quoted script literal.
                    String encodeResult = encodeData != null ? Base64.encodeToString(encodeData, Base64.NO_WRAP) : null;
                    wrapJo.put("v", encodeResult);

                    String script = "cc.jsCall('" + wrapJo.toJSONString() + "')";
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

}
