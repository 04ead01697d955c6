// Stand-in for the Facebook SDK: sign-in, Graph requests, sharing and app events answer from this
// machine, recorded under the log tag "Facebook".
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
