/*
 * Defines one callback that receives a pay result as an error code, a message and a
 * PayCallBackBean.
 */
package tv.athena.revenue.payui.controller;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;

/**
 * Title: IControllerPayResultListener
 */
public interface IControllerPayResultListener {

    void onPayResult(int errorCode, String errorMsg, PayCallBackBean backBean);
}
