// Stand-in for the Facebook SDK's FacebookCallback (com.facebook.android:facebook-core, an AAR):
// told how a login (or other SDK action) ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
