/*
 * Stand-in for the cloud storage SDK's client settings: a user agent, retry policy, protocol,
 * limits and timeouts (ms), endpoint host (h), region (i), local address (j), proxy host (k),
 * credentials (l), redirects flag (m) and stream buffer threshold (n). o, p, q, r and s are the
 * defaults for a, i, j, c and k.
 */
package com.baidubce;

import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.http.RetryPolicy;

import java.net.InetAddress;

public class BceClientConfiguration {
    public static final String o = "bce-sdk-android";
    public static final String p = "bj";
    public static final InetAddress q = null;
    public static final Protocol r = Protocol.HTTP;
    public static final String s = null;

    public String a;
    public RetryPolicy b;
    public Protocol c;
    public int d;
    public int e;
    public int f;
    public int g;
    public String h;
    public String i;
    public InetAddress j;
    public String k;
    public DefaultBceSessionCredentials l;
    public Boolean m;
    public long n;
}
