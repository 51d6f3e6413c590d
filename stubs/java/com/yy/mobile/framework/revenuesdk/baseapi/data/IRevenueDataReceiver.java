/*
 * Stand-in for the payment SDK's receiver of server replies.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.data;

import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageResponse;

public interface IRevenueDataReceiver {
    void onResponseData(int appId, int uid, PSCIMessageResponse response);

    void onRequestError(int appId, int uid, String seq, int cmd, int errCode, String message);
}
