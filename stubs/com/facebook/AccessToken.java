// Stand-in for the Facebook SDK: sign-in, Graph requests, sharing and app events answer from this
// machine, recorded under the log tag "Facebook".
package com.facebook;

public class AccessToken {
    private final String token;

    /**
     * The real AccessToken has no one-argument constructor.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
