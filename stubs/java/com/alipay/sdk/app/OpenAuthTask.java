/*
 * Stand-in for the Alipay authorization task, with the members the signing flow drives directly:
 * the activity (b_4), the callback (c), the running flag (a), the main-thread handler (d), the
 * callbacks waiting by token (e) and the last start time (f). Results are posted through c(code, memo).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpenAuthTask {
    /** Result callback: code, extra data, memo. */
    public interface a {
        void a(int code, android.os.Bundle bundle, String memo);
    }

    public enum BizType {
        Deduct
    }

    public static long f;
    public static final Map<String, a> e = new ConcurrentHashMap<>();

    public final Activity b_4;
    public a c;
    public boolean a;
    public final Handler d = new Handler(Looper.getMainLooper());

    public OpenAuthTask(Activity activity) {
        this.b_4 = activity;
    }

    /** A runnable that hands code and memo to the callback. */
    public Runnable c(final int code, final String memo) {
        final a callback = c;
        return new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.a(code, null, memo);
            }
        };
    }

    /** The business parameters as one JSON text. */
    public static String b(BizType bizType, Map<String, String> params) {
        JSONObject json = new JSONObject();
        try {
            json.put("bizType", bizType.name());
            json.put("params", new JSONObject(params));
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** The payload handed to the wallet: start time, reply token, business type and parameters. */
    public String a(long startTime, String token, BizType bizType, String params) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("startTime", String.valueOf(startTime));
        json.put("session", token);
        json.put("bizType", bizType.name());
        json.put("params", new JSONObject(params));
        return json.toString();
    }
}
