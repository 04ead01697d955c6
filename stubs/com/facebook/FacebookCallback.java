// Stand-in for the Facebook SDK: sign-in, Graph requests, sharing and app events answer from this
// machine, recorded under the log tag "Facebook".
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
