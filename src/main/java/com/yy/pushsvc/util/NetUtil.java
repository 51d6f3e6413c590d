/*
 * Network state for the push SDK: whether a connection is up, and its kind for reports
 * (NET_NONE, NET_WIFI, NET_MOBILE or NET_OTHER).
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;
    public static final int NET_OTHER = 3;

    private static NetworkInfo activeNetwork(Context context) {
        // A null context, a missing ConnectivityManager or no active network all give null, which
        // both public methods treat as no connection.
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static int getNetWorkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected counts as NET_NONE.
        if (info == null || !info.isConnected()) return NET_NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NET_WIFI;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return NET_MOBILE;
        // Any other connected type, such as Ethernet, is reported as NET_OTHER.
        return NET_OTHER;
    }
}
