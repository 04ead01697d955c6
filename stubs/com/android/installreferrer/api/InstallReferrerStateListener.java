// Stand-in for the Play install referrer library: the referrer that the setting stub.referrer
// holds, recorded under the log tag "InstallReferrer".
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
