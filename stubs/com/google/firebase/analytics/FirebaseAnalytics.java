// Stand-in for Firebase Analytics: events are recorded under the log tag "Firebase".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        // Events are only logged here; the real one sends them to Firebase.
        Log.i("Firebase", "logEvent " + name + " " + params);
    }
}
