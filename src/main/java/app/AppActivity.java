/*
 * Runs the game's Cocos2dx activity, starts attribution tracking as soon as it is created, and
 * gives script a single static entry, callNative, that wraps each JSON request for NativeBridge
 * and returns its answer as text.
 */
package app;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import app.bridge.NativeBridge;
import app.data.EventPayload;
import app.data.ValueHolder;
import app.social.AttributionTracker;

/**
 * The game's activity. Script calls callNative with a request's JSON.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AttributionTracker.getInstance().init2(this);
    }

    public static String callNative(String json) {
        ValueHolder ret = NativeBridge.dispatch(new EventPayload(json));
        // dispatch returns null for a type it doesn't handle or when there is no activity, and
        // that becomes the empty string, so script always gets a String back.
        return ret == null ? "" : ret.getValue();
    }
}
