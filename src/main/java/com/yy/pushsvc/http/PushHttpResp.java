/*
 * Answer of the push server: the HTTP status (0 when no answer came) and the body, or the error.
 */
package com.yy.pushsvc.http;

public class PushHttpResp {
    public final int statusCode;
    public final String result;

    public PushHttpResp(int statusCode, String result) {
        this.statusCode = statusCode;
        this.result = result;
    }

    @Override
    public String toString() {
        return "PushHttpResp{" + statusCode + ", " + result + "}";
    }
}
