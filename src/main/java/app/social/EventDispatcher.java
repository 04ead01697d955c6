/*
 * Routes an EventPayload to a social action by its type. Handled types return an empty
 * ValueHolder; unknown types or a null argument return null. Type 15 logs an app event with
 * AppEventsLogger. Types 19, 20 and 21 post login, share-dialog and message-dialog tasks to the
 * main thread and return at once.
 */
package app.social;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

import java.util.Iterator;

import org.json.JSONObject;

import app.data.EventPayload;
import app.data.ValueHolder;
import app.bridge.BridgeUtils;

public class EventDispatcher {
    public static ValueHolder dispatch(Activity activity, EventPayload event) {
        if (activity == null || event == null)return null;
        ValueHolder result = null;
        switch (event.getType()) {
            // Fields d1, d2 and d3 hold the event name, an optional price string and a JSON object
            // of extra parameters; an empty name skips logging but still returns a result.
            case 15: {
                String key = event.getString(1);
                String price = event.getString(2);
                String other = event.getString(3);

                if (!TextUtils.isEmpty(key)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                    Double priceValue = null;
                    try {
                        // An unparsable price is printed and treated as absent: "9.99" becomes
                        // 9.99, while "abc" leaves priceValue null.
                        if (!TextUtils.isEmpty(price))
                            priceValue = Double.parseDouble(price);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = null;
                    try {
                        // Each top-level key becomes a string parameter; absent or invalid JSON
                        // throws before the Bundle is created, so bundle stays null.
                        JSONObject jsonObject = new JSONObject(other);
                        Iterator<String> keys = jsonObject.keys();
                        bundle = new Bundle();
                        while (keys.hasNext()) {
                            String param = keys.next();
                            bundle.putString(param, jsonObject.optString(param));
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Picks the logEvent overload that matches which of price and parameters were
                    // parsed.
                    if (priceValue != null && bundle != null) {
                        logger.logEvent(key, priceValue, bundle);
                    }
                    else if (priceValue != null) {
                        logger.logEvent(key, priceValue);
                    }
                    else if (bundle != null) {
                        logger.logEvent(key, bundle);
                    }
                    else {
                        logger.logEvent(key);
                    }
                }
                result = new ValueHolder();
                break;
            }
            case 19: {
                BridgeUtils.runOnMainThread(new LoginTask(activity));
                result = new ValueHolder();
                break;
            }
            case 20: {
                String url = event.getString(1);
                String quote = event.getString(2);
                BridgeUtils.runOnMainThread(new ShareDialogTask(activity, url, quote));
                result = new ValueHolder();
                break;
            }
            case 21: {
                String url = event.getString(1);
                String quote = event.getString(2);
                BridgeUtils.runOnMainThread(new MessageDialogTask(activity, url, quote));
                result = new ValueHolder();
                break;
            }
        }

        return result;
    }
}
