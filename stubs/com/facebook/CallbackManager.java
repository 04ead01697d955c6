// Stand-in for the Facebook SDK: sign-in, Graph requests, sharing and app events answer from this
// machine, recorded under the log tag "Facebook".
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Hands the result of each request code to the callback registered for it. */
    final class Impl implements CallbackManager {
        private final Map<Integer, BiConsumer<Integer, Intent>> callbacks = new HashMap<>();

        public <T> void register(int requestCode, FacebookCallback<T> callback, Function<Intent, T> result) {
            callbacks.put(requestCode, (resultCode, data) -> {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(result.apply(data));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException(data == null ? null : data.getStringExtra("error")));
                }
            });
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            BiConsumer<Integer, Intent> callback = callbacks.get(requestCode);
            if (callback == null) return false;
            callback.accept(resultCode, data);
            return true;
        }
    }
}
