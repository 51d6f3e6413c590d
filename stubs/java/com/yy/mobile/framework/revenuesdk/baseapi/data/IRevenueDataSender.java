/*
 * Stand-in for the payment SDK's transport that sends requests to the payment server.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.data;

public interface IRevenueDataSender {
    void sendData(int appId, int uid, int cmd, String seq, byte[] data);
}
