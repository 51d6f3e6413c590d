/*
 * Follows the further checks (web verification screens) that a login answer may ask for; set with
 * AuthSDK.setVerifyViewEnable. verifyType is the check's data type.
 */
package com.yy.udbauth;

public interface IUdbVerifyCallback {
    void onVerifyStart(int verifyType, String extra);

    void onVerifyResult(int verifyType, String result);

    void onVerifyCancel(int verifyType);

    void onError(int verifyType, int errCode);
}
