/*
 * Holds two values, target and argument, fixed when it is built, and hands them to the callback it
 * is built for: as a HiidoSDK device id receiver, target is the upgrade strategy and argument the
 * Activity; as a Consumer of a WeChat pay result code, target is the WeChat pay service and
 * argument the pay callback.
 */
package unnamed;

import android.app.Activity;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.framework.revenue.wxpay.RevenueWechatPayService;
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PayErrorSource;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.PayStatus;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy;
import com.yy.yycampro.person.main.appupdate.UpgradeStrategy;

import io.reactivex.functions.Consumer;

import kotlin.text.StringsKt;

public final class MultiDelegate implements HiidoSDK.HdidReceiver, Consumer {
    public final int targetKind;
    public final Object target;
    public final Object argument;

    public MultiDelegate(int targetKind, Object target, Object argument) {
        this.targetKind = targetKind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Maps a WeChat pay result code, given as a string, onto the callback in argument. "0"
     * succeeds with an empty PurchaseInfo, "-1" and "-2" fail with fixed messages, and any other
     * code fails with its parsed integer. With a null callback the known codes return silently; a
     * null code throws at hashCode.
     */
    @Override // io.reactivex.functions.Consumer
    public void accept(Object obj) {
        RevenueWechatPayService payService = (RevenueWechatPayService) target;
        IPayCallback callback = (IPayCallback) argument;
        String code = (String) obj;
        // Its only effect is a NullPointerException when target is null.
        payService.getClass();
        // One failure bean tagged PayErrorSource.WeiXin is built up front and shared by every
        // onFail call below.
        PayCallBackBean payCallBackBean = new PayCallBackBean(null, null, null, 0L, null, null, null, null, null, null, null, null, PayErrorSource.WeiXin);
        // 48, 1444 and 1445 are the String hash codes of "0", "-1" and "-2"; for example '-' (45)
        // * 31 + '1' (49) = 1444. The equals test in each case sends any other string with the
        // same hash to the generic path after the switch.
        switch (code.hashCode()) {
            case 48:
                if (!code.equals("0")) {
                    break;
                } else {
                    if (callback != null) {
                        callback.onSuccess(new PurchaseInfo("", ""), null);
                        return;
                    }
                    return;
                }
            case 1444:
                if (!code.equals("-1")) {
                    break;
                } else {
                    if (callback != null) {
                        callback.onFail(-1, "可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等", payCallBackBean);
                        return;
                    }
                    return;
                }
            case 1445:
                if (!code.equals("-2")) {
                    break;
                } else {
                    if (callback != null) {
                        // A cancelled payment reports PayStatus.CANCEL's code, not the raw -2.
                        callback.onFail(PayStatus.CANCEL.getCode(), "取消支付", payCallBackBean);
                        return;
                    }
                    return;
                }
        }
        // "-3" fails with -3, and a non-numeric code such as "err" fails with -1. The error is
        // logged even when there is no callback.
        Integer intOrNull = StringsKt.toIntOrNull(code);
        int intValue = intOrNull != null ? intOrNull.intValue() : -1;
        if (callback != null) {
            callback.onFail(intValue, "其它支付失败", payCallBackBean);
        }
        Logger4.error("RevenueWechatPayService", LogFormatter.append(intValue, "onPayResult 其它支付错误 parsedInt:"));
    }

    /**
     * When the device id arrives it becomes the strategy's update version (as the hdid path of
     * AppUpgradeManager.checkNewVersion does) and the automatic home-screen check runs on
     * YYTaskExecutor, the same call PersonServiceImpl makes when a version is already known.
     */
    @Override
    public void onHdidReceived(String hdid) {
        DefaultUpgradeStrategy defaultUpgradeStrategy = (DefaultUpgradeStrategy) target;
        Activity activity = (Activity) argument;
        YYTaskExecutor.execute(() -> {
            defaultUpgradeStrategy.setUpdateVersion(hdid);
            defaultUpgradeStrategy.realCheckNormalUpgrade(hdid, activity,
                    UpgradeStrategy.CheckUpdateType.Auto.getValue(), UpgradeStrategy.CheckSource.HOME);
        });
    }
}
