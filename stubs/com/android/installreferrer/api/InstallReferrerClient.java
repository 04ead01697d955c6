// Stand-in for the Play install referrer library: the referrer that the setting stub.referrer
// holds, recorded under the log tag "InstallReferrer".
// startConnection answers OK while the setting holds a referrer, FEATURE_NOT_SUPPORTED otherwise.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

public class InstallReferrerClient {
    private String referrer;

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    /**
     * The context is ignored here; the real builder keeps it to bind to the Play Store's referrer
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        Log.i("InstallReferrer", "startConnection");
        new Handler(Looper.getMainLooper()).post(() -> {
            referrer = System.getProperty("stub.referrer");
            listener.onInstallReferrerSetupFinished(TextUtils.isEmpty(referrer)
                    ? InstallReferrerResponse.FEATURE_NOT_SUPPORTED : InstallReferrerResponse.OK);
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        return new ReferrerDetails(referrer);
    }

    public void endConnection() {
        Log.i("InstallReferrer", "endConnection");
    }
}
