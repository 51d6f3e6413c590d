/*
 * One class stands in for three callback interfaces, and what first, second and target hold
 * depends on the callback. For startWechatPay they are the pay service, an Activity and a JSON pay
 * string. For attachCompleter they are a surface processor, a DynamicRange and a Map, with kind
 * choosing the processor type. For onHdidReceived they are an upgrade strategy, a BaseActivity and
 * a Function2. Each method casts the fields without checking, so an object built for one callback
 * fails with ClassCastException if it is used for another.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import androidx.camera.core.DynamicRange;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.framework.revenue.wxpay.RevenueWechatPayService;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;
import com.yy.yycampro.baselib.framework.baseview.BaseActivity;
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy;

import java.util.Map;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class MultiTypeCallback implements CallbackToFutureAdapter.Resolver, HiidoSDK.HdidReceiver, EmitterConsumer {
    public final Object first, second, target;
    public final int kind;

    /**
     * Argument order differs from the field order: kind comes second, between first and second.
     */
    public MultiTypeCallback(Object first, int kind, Object second, Object target) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.target = target;
    }

    @Override
    public void startWechatPay(ResultEmitter emitter) {
        RevenueWechatPayService i = (RevenueWechatPayService) this.first;
        Activity activity = (Activity) this.second;
        String payUrl = (String) this.target;
        i.getClass();
        RevenueWechatPayService.WechatPayInfo wechatPayInfo = null;
        try {
            // An empty payUrl skips parsing, leaves wechatPayInfo null and leads to the error
            // branch below.
            if (!TextUtils.isEmpty(payUrl)) {
                Logger4.info("RevenueWechatPayService", "payUrl=" + payUrl);
                // The payUrl text is parsed as a JSON object, and each key is read with optString,
                // so a missing key becomes an empty string rather than an error.
                JSONObject json = new JSONObject(payUrl);
                wechatPayInfo = new RevenueWechatPayService.WechatPayInfo(json.optString("appid"), json.optString("sign"), json.optString("partnerid"), json.optString("prepayid"), json.optString("package"), json.optString("noncestr"), json.optString("timestamp"), activity);
            }
        } catch (Exception e) {
            // Parse failures are only logged and then take the same error path as an empty payUrl.
            Logger4.logException("RevenueWechatPayService", "transToWechatPayInfo " + e.getMessage(), e);
        }
        if (wechatPayInfo != null) {
            // The observer wrapping the emitter is stored on the service before the request is
            // sent.
            i.payCallback = new WechatPayObserver(emitter);
            PayReq payReq = new PayReq();
            payReq.appId = wechatPayInfo.getAppId();
            payReq.partnerId = wechatPayInfo.getPartnerId();
            payReq.prepayId = wechatPayInfo.getPrepayId();
            payReq.packageValue = wechatPayInfo.getPackageValue();
            payReq.nonceStr = wechatPayInfo.getNonceStr();
            payReq.timeStamp = wechatPayInfo.getTimeStamp();
            payReq.sign = wechatPayInfo.getSign();
            // The API object is created from the Activity's application context, stored on the
            // service and registered with the request appId before sendReq is called on it.
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(wechatPayInfo.getCxt().getApplicationContext(), null);
            i.wxApi = iwxapi;
            if (iwxapi != null) {
                iwxapi.registerApp(payReq.appId);
            }
            IWXAPI iwxapi2 = i.wxApi;
            if (iwxapi2 != null) {
                iwxapi2.sendReq(payReq);
            }
        } else if (!emitter.isDisposed()) {
            // The error is delivered only to an emitter that is not disposed; the log line is
            // written only in that case too.
            emitter.onError(new Throwable("transToWechatPayInfo exception"));
            Logger4.error("RevenueWechatPayService", "transToWechatPayInfo exception");
        }
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        int kind = this.kind;
        Object map = this.target;
        Object range = this.second;
        Object processor = this.first;
        // kind 0 delegates to DefaultSurfaceProcessor, and any other value delegates to
        // DualSurfaceProcessor with the same range, map and completer.
        switch (kind) {
            case 0 -> {
                return DefaultSurfaceProcessor.i((DefaultSurfaceProcessor) processor, (DynamicRange) range, (Map) map, completer);
            }
            default -> {
                return DualSurfaceProcessor.i((DualSurfaceProcessor) processor, (DynamicRange) range, (Map) map, completer);
            }
        }
    }

    @Override
    public void onHdidReceived(String hdid) {
        DefaultUpgradeStrategy defaultUpgradeStrategy = (DefaultUpgradeStrategy) this.first;
        BaseActivity baseActivity = (BaseActivity) this.second;
        Function2 function2 = (Function2) this.target;
        String downloadDir = DefaultUpgradeStrategy.downloadDir;
        // The strategy, hdid, activity and callback are passed on through a DispatchRunnable of
        // kind 2 posted to the main thread, whatever thread delivered the hdid.
        YYTaskExecutor.postToMainThread(new DispatchRunnable(2, defaultUpgradeStrategy, hdid, baseActivity, function2));
    }
}
