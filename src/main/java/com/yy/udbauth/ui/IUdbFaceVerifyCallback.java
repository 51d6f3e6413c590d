/*
 * Runs a face check that a verification page asks for (AuthSDK.setIUdbFaceVerifyCallback) and
 * reports its end to the page's screen.
 */
package com.yy.udbauth.ui;

import android.app.Activity;

public interface IUdbFaceVerifyCallback {
    void onFaceVerify(Activity activity, String action, String params, IUdbFaceVerifyResultCallback resultCallback);
}
