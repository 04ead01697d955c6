// Stand-in for the Play install referrer library: the referrer that the setting stub.referrer
// holds, recorded under the log tag "InstallReferrer".
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
