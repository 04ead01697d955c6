/*
 * Process-wide singleton that asks the install referrer service for the install referrer and keeps
 * it in memory. fetchReferrer opens a connection, stores the referrer when setup reports OK, and
 * then closes the connection. getReferrer returns the stored value, which stays empty until a
 * fetch succeeds. The connecting flag stops overlapping attempts and is cleared on setup
 * completion or disconnect, so a failed attempt can be retried.
 */
package app.ids;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class ReferrerFetcher {
    private static final ReferrerFetcher INSTANCE = new ReferrerFetcher();
    private String referrer;
    private boolean connecting;

    private ReferrerFetcher() {
        referrer = "";
        connecting = false;
    }

    public static ReferrerFetcher getInstance() {
        return INSTANCE;
    }

    public void fetchReferrer(final Context context) {
        // Does nothing when a referrer is already stored, the context is null, or an earlier
        // connection attempt is still pending.
        if (!TextUtils.isEmpty(referrer) || context == null || connecting)
            return;
        connecting = true;
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int result) {
                connecting = false;
                switch (result) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            referrer = client.getInstallReferrer().getInstallReferrer();
                        }
                        catch (RemoteException re) {
                            re.printStackTrace();
                        }
                        break;
                    // Unsupported or unavailable responses leave the referrer empty, so a later
                    // fetch may try again.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        break;
                }
                try {
                    // The connection is closed after every setup result, whether it succeeded or
                    // not.
                    client.endConnection();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                connecting = false;
            }
        });
    }

    public String getReferrer() {
        return referrer;
    }
}
