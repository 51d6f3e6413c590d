/*
 * Receives the auth SDK's log lines (AuthSDK.setLogCallback).
 */
package com.yy.udbauth;

public interface IUdbLogCallback {
    void onUdbLogCallback(String log);
}
