/*
 * Turns payment outcomes into IPayCallback calls, with kind picking the source. Kind 0 maps a
 * result status string to a success or a coded failure carrying a PayCallBackBean. Other kinds
 * handle an exception raised while sending the payment: they log it under one of two tags and
 * report a fixed negative code with no bean. Every branch tolerates a null callback.
 */
package unnamed;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PayErrorSource;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.PayStatus;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;

import kotlin.text.StringsKt;

public final class PayResultHandler implements io.reactivex.functions.Consumer<Object> {
    public final int kind;
    public final IPayCallback callback;

    public PayResultHandler(IPayCallback callback, int i) {
        this.kind = i;
        this.callback = callback;
    }

    @Override
    public final void accept(Object obj) {
        int intOrNull;
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                // A null status throws NullPointerException here, before anything is logged.
                str.getClass();
                Logger4.info("RevenueAlipayService", "onPayResult resultStatus=" + str + " callback:" + this.callback);
                // One bean is built up front and shared by every failure branch of this call.
                PayCallBackBean payCallBackBean = new PayCallBackBean(null, null, null, 0L, null, null, null, null, null, null, null, null, PayErrorSource.ZhiFuBao);
                // Switches on the string's hash and confirms with equals, so a different status
                // with a colliding hash falls through to the generic failure below.
                switch (str.hashCode()) {
                    case 1656379:
                        if (str.equals("6001")) {
                            IPayCallback iResult = this.callback;
                            if (iResult != null) {
                                // 6001 reports the code from PayStatus.CANCEL rather than the
                                // status number itself.
                                iResult.onFail(PayStatus.CANCEL.getCode(), "取消支付", payCallBackBean);
                            }
                            return;
                        }
                        break;
                    case 1656380:
                        if (str.equals("6002")) {
                            IPayCallback iResult2 = this.callback;
                            if (iResult2 != null) {
                                // The other known failure statuses report their own number as the
                                // code, each with a fixed message.
                                iResult2.onFail(6002, "网络连接出错", payCallBackBean);
                            }
                            return;
                        }
                        break;
                    case 1656382:
                        if (str.equals("6004")) {
                            IPayCallback iResult3 = this.callback;
                            if (iResult3 != null) {
                                iResult3.onFail(6004, "支付结果未知", payCallBackBean);
                            }
                            return;
                        }
                        break;
                    case 1715960:
                        if (str.equals("8000")) {
                            IPayCallback iResult4 = this.callback;
                            if (iResult4 != null) {
                                iResult4.onFail(8000, "正在处理中", payCallBackBean);
                            }
                            return;
                        }
                        break;
                    case 1745751:
                        if (str.equals("9000")) {
                            IPayCallback iResult5 = this.callback;
                            if (iResult5 != null) {
                                // 9000 is the only status reported as success.
                                iResult5.onSuccess(new PurchaseInfo("", ""), null);
                            }
                            return;
                        }
                        break;
                    case 1596796:
                        if (str.equals("4000")) {
                            IPayCallback iResult6 = this.callback;
                            if (iResult6 != null) {
                                iResult6.onFail(4000, "订单支付失败", payCallBackBean);
                            }
                            return;
                        }
                        break;
                    case 1626587:
                        if (str.equals("5000")) {
                            IPayCallback iResult7 = this.callback;
                            if (iResult7 != null) {
                                iResult7.onFail(5000, "重复请求", payCallBackBean);
                            }
                            return;
                        }
                        break;
                }
                // Any other status fails with its numeric value, or -1 when it is not an integer:
                // "7000" gives 7000 and "abc" gives -1.
                Integer intOrNull2 = StringsKt.toIntOrNull(str);
                if (intOrNull2 != null) {
                    intOrNull = intOrNull2.intValue();
                } else {
                    intOrNull = -1;
                }
                IPayCallback iResult8 = this.callback;
                if (iResult8 != null) {
                    iResult8.onFail(intOrNull, "其它支付失败", payCallBackBean);
                }
                // The error log is written even when the callback is null.
                Logger4.error("RevenueAlipayService", LogFormatter.concat(intOrNull, "onPayResult 其它支付错误 parsedInt:"));
                return;
            case 1:
                Throwable error = (Throwable) obj;
                // Kind 1 logs under the same tag as the status path and reports -1001 with a null
                // bean.
                Logger4.error("RevenueAlipayService", "sendPay " + error.getMessage(), error);
                IPayCallback iResult9 = this.callback;
                if (iResult9 != null) {
                    iResult9.onFail(-1001, "调起支付失败", null);
                    return;
                }
                return;
            default:
                Throwable error2 = (Throwable) obj;
                // Any kind other than 0 and 1 lands here, logging under a separate tag and
                // reporting -1004.
                Logger4.error("RevenueWechatPayService", "sendPay 支付异常! " + error2.getMessage(), error2);
                IPayCallback iResult10 = this.callback;
                if (iResult10 != null) {
                    iResult10.onFail(-1004, "调起支付失败", null);
                    return;
                }
                return;
        }
    }
}
