/*
 * Answer of the push server: the HTTP status (0 when no answer came) and the body, or the error.
 */
package com.yy.pushsvc.http;

public class PushHttpResp {
    public final int statusCode;
    public final String result;
    /** The server took the request (HTTP 200). */
    public final boolean isSuccess;

    public PushHttpResp(int statusCode, String result) {
        this.statusCode = statusCode;
        this.result = result;
        this.isSuccess = statusCode == 200;
    }

    @Override
    public String toString() {
        return "PushHttpResp{" + statusCode + ", " + result + "}";
    }
}
