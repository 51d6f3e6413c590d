/*
 * Sees each login answer with its request before it is handed on; returning true keeps it
 * (UiManager then runs a further check and sends the request again).
 */
package com.yy.udbauth.ui;

public interface IUdbResCallback {
    boolean onLoginResCallback(int type, byte[] reqBytes, byte[] resBytes);
}
