/*
 * Stand-in for the sign-in SDK's anti-fraud requests (fetch a device code from the risk server and
 * report it). There is no risk server here, so nothing is requested or reported.
 */
package com.yy.udbauth.utils;

public class HttpUtils {
    public static void antiGetHdidSdkCodeAndReport() {
    }

    public static void antiGetSdkCodeReqAndSetNative() {
    }

    /** Scheduled form of one of the requests above; nothing is requested either. */
    public static void a() {
    }

    /** Scheduled form of one of the requests above; nothing is requested either. */
    public static void b() {
    }
}
