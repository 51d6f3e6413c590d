/*
 * End of a face check: result is the page address to load next.
 */
package com.yy.udbauth.ui;

public interface IUdbFaceVerifyResultCallback {
    void onFaceVerifyEnd(boolean success, String funcName, String params, String result);
}
