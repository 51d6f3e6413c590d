/*
 * Stand-in for the payment SDK's reply dispatcher: routes request errors to the
 * receiver registered for the app id and user channel.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RevenueDataParser {
    public static final RevenueDataParser INSTANCE = new RevenueDataParser();

    private final Map<String, IRevenueDataReceiver> receivers = new ConcurrentHashMap<>();

    public void addDataReceiver(int appId, int usedChannel, IRevenueDataReceiver receiver) {
        receivers.put(appId + "_" + usedChannel, receiver);
    }

    public void removeDataReceiver(int appId, int usedChannel) {
        receivers.remove(appId + "_" + usedChannel);
    }

    public void onRequestError(int appId, int usedChannel, String seq, int cmd, int errCode, String message) {
        IRevenueDataReceiver r = receivers.get(appId + "_" + usedChannel);
        if (r != null) r.onRequestError(appId, usedChannel, seq, cmd, errCode, message);
    }
}
