/*
 * Bundles many unrelated callback interfaces into one object that holds two values, target and
 * argument, fixed when it is built. Each callback method casts those values to the types it needs
 * and forwards them, usually with the callback's own parameters, to a static helper or a service
 * call. attachCompleter, create and invoke(Object) branch on targetKind to choose among several
 * helpers; the other methods ignore it and assume one fixed pairing of types. A delegate therefore
 * only works through the interface that matches how it was built.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.camera.camera2.interop.CaptureRequestOptions;
import androidx.camera.core.CameraX;
import androidx.camera.core.ImageProcessor;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.InternalImageProcessor;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.VideoCapture;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.alipay.sdk.app.PayTask;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.framework.revenue.wxpay.RevenueWechatPayService;
import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PayErrorSource;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.PayStatus;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.payproxy.PayResult;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;
import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder;
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.text.StringsKt;

/**
 * Shared callback implementation; {@link #targetKind} selects which call is made with
 * {@link #target} and {@link #argument}.
 */
public final class MultiDelegate implements EmptyMarker5, ResultCallback2, CallbackToFutureAdapter.Resolver, Config.OptionMatcher, ListenerSet.Event, ListenerSet.IterationFinishedEvent, SurfaceRequest.TransformationInfoListener, DefaultTrackSelector.TrackInfo.Factory, HiidoSDK.HdidReceiver, Cancelable, EmitterConsumer, AsyncCallback {
    /**
     * Read only by attachCompleter, create and invoke(Object). A kind missing from their switch
     * statements is not rejected; it falls to that method's default branch.
     */
    public final int targetKind;
    /**
     * Its runtime type depends on the interface in use: the Alipay order string in subscribe, a
     * CompletableFuture in onResult, an AnalyticsListener.EventTime in invoke(Object).
     */
    public final Object target;
    public final Object argument;

    public MultiDelegate(int targetKind, Object target, Object argument) {
        this.targetKind = targetKind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Pays the order string in target from the Activity in argument. When the string is non-empty
     * and the Activity is non-null, the map returned synchronously by PayTask.payV2 becomes a
     * status string passed to onSuccess. Otherwise onError is raised, unless the observer is
     * already disposed.
     */
    @Override
    public void subscribe(DisposableSingleObserver disposableSingleObserver) {
        String payload = (String) target;
        Activity activity = (Activity) argument;
        String payUrl = null;
        try {
            Logger4.debug("RevenueAlipayService", "transToAliPayInfo: payload=" + payload);
            if (!TextUtils.isEmpty(payload)) {
                Logger4.debug("RevenueAlipayService", "payUrl=" + payload);
                payUrl = payload;
            }
        } catch (Exception e) {
            Logger4.errorWithCause("RevenueAlipayService", "transToAliPayInfo " + e.getMessage(), e);
        }
        if (!TextUtils.isEmpty(payUrl) && activity != null) {
            Map pay = new PayTask(activity).payV2(payUrl, false);
            Logger4.info("RevenueAlipayService", "onPayResult result=" + pay + ", callback:" + disposableSingleObserver);
            // Starts at status "-1", so a null map, or a map such as {memo=x} with no resultStatus
            // key, still delivers "-1" to onSuccess.
            PayResult payResult = new PayResult("-1", "失败", "");
            if (pay != null) {
                // Only the three known keys are copied and other keys are ignored. Each value is
                // cast to String, so a non-string value throws here.
                for (String key : (Set<String>) pay.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        payResult.setResultStatus((String) pay.get(key));
                    } else if (TextUtils.equals(key, "result")) {
                        payResult.setResult((String) pay.get(key));
                    } else if (TextUtils.equals(key, "memo")) {
                        payResult.setMemo((String) pay.get(key));
                    }
                }
            } else {
                Logger4.error("RevenueAlipayService", "transToPayResult error rawResult null");
            }
            // Only the status string reaches the observer, so the caller has to interpret the
            // code.
            disposableSingleObserver.onSuccess(payResult.getResultStatus());
            return;
        }
        // Reached when the order string is empty or the Activity is null.
        if (!disposableSingleObserver.isDisposed()) {
            disposableSingleObserver.onError(new Throwable("transToAliPayInfo exception"));
        }
    }

    /**
     * Maps a WeChat pay result code, given as a string, onto the callback in argument. "0"
     * succeeds with an empty PurchaseInfo, "-1" and "-2" fail with fixed messages, and any other
     * code fails with its parsed integer. With a null callback the known codes return silently; a
     * null code throws at hashCode.
     */
    @Override
    public void accept(Object obj) {
        RevenueWechatPayService payService = (RevenueWechatPayService) target;
        IResult callback = (IPayCallback) argument;
        String code = (String) obj;
        // Its only effect is a NullPointerException when target is null.
        payService.getClass();
        // One failure bean tagged PayErrorSource.WeiXin is built up front and shared by every
        // onFail call below.
        PayCallBackBean payCallBackBean = new PayCallBackBean(null, null, null, 0L, null, null, null, null, null, null, null, null, PayErrorSource.WeiXin, 4095, null);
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
     * Uses the camera helper chosen by targetKind, which receives the completer and must complete
     * it. The helper's return value goes back to the adapter unchanged.
     */
    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        Object camera;
        switch (targetKind) {
            case 2:
                camera = CameraX.b((CameraX) target, (Context) argument, completer);
                break;
            case 20:
                camera = InternalImageProcessor.a((InternalImageProcessor) target, (ImageProcessor.Request) argument, completer);
                break;
            case 21:
                camera = ProcessCameraProvider.b((ProcessCameraProvider) target, (CameraX) argument, completer);
                break;
            case 24:
                camera = SurfaceRequest.g((SurfaceRequest) target, (AtomicReference) argument, completer);
                break;
            // Every kind other than 2, 20, 21 and 24 is treated as a VideoCapture request.
            default:
                camera = VideoCapture.f((VideoCapture) target, (SessionConfig.Builder) argument, completer);
                break;
        }
        return camera;
    }

    /**
     * Completes the future in target with the frame's bitmap, which may be null.
     */
    @Override
    public void onResult(CameraFrameCaptureResult cameraFrameCaptureResult) {
        CompletableFuture completableFuture = (CompletableFuture) target;
        CameraPreviewBinder cameraPreviewBinder = (CameraPreviewBinder) argument;
        AtomicLong atomicLong = CameraPreviewBinder.sequenceCounter;
        Bitmap bitmap = cameraFrameCaptureResult.bitmap;
        // A bitmap that could not be delivered is handed back for reuse.
        if (!completableFuture.complete(bitmap) && bitmap != null) {
            cameraPreviewBinder.bitmapRecycler.recycle(bitmap);
        }
    }

    /**
     * Drops the pending PostAction from the scheduler's Handler. If the action has already run or
     * was never posted, removeCallbacks does nothing.
     */
    @Override
    public void cancel() {
        ((HandlerScheduler) target).handler.removeCallbacks((PostAction) argument);
    }

    /**
     * Kind 16 passes an int[] argument to helper d; every other kind passes a String argument to
     * helper g. Both helpers also receive the group index, the group and its format support.
     */
    @Override
    public List create(int i, TrackGroup trackGroup, int[] formatSupport) {
        List trackInfos;
        switch (targetKind) {
            case 16:
                trackInfos = DefaultTrackSelector.d((DefaultTrackSelector.Parameters) target, (int[]) argument, i, trackGroup, formatSupport);
                break;
            default:
                trackInfos = DefaultTrackSelector.g((DefaultTrackSelector.Parameters) target, (String) argument, i, trackGroup, formatSupport);
                break;
        }
        return trackInfos;
    }

    /**
     * Replays one analytics event to a single listener, with target as the EventTime and argument
     * as the payload. Kinds 4 to 13 except 9 each pick a helper; any other kind, 9 included, is
     * treated as a DeviceInfo change.
     */
    @Override
    public void invoke(Object listener) {
        AnalyticsListener analyticsListener = (AnalyticsListener) listener;
        switch (targetKind) {
            case 4:
                DefaultAnalyticsCollector.T((AnalyticsListener.EventTime) target, (PlaybackParameters) argument, analyticsListener);
                return;
            case 5:
                DefaultAnalyticsCollector.g0((AnalyticsListener.EventTime) target, (Tracks) argument, analyticsListener);
                return;
            case 6:
                DefaultAnalyticsCollector.A((AnalyticsListener.EventTime) target, (CueGroup) argument, analyticsListener);
                return;
            case 7:
                DefaultAnalyticsCollector.q((AnalyticsListener.EventTime) target, (TrackSelectionParameters) argument, analyticsListener);
                return;
            case 8:
                DefaultAnalyticsCollector.i0((AnalyticsListener.EventTime) target, (Player.Commands) argument, analyticsListener);
                return;
            case 10:
                DefaultAnalyticsCollector.d0((AnalyticsListener.EventTime) target, (Metadata) argument, analyticsListener);
                return;
            case 11:
                DefaultAnalyticsCollector.X((AnalyticsListener.EventTime) target, (List) argument, analyticsListener);
                return;
            case 12:
                DefaultAnalyticsCollector.e((AnalyticsListener.EventTime) target, (VideoSize) argument, analyticsListener);
                return;
            case 13:
                DefaultAnalyticsCollector.k0((AnalyticsListener.EventTime) target, (AudioAttributes) argument, analyticsListener);
                return;
            default:
                DefaultAnalyticsCollector.b0((AnalyticsListener.EventTime) target, (DeviceInfo) argument, analyticsListener);
                return;
        }
    }

    /**
     * When the device id arrives, a RenderTask built with the strategy, the id, the Activity and 7
     * is handed to YYTaskExecutor.execute rather than run inside this callback.
     */
    @Override
    public void onHdidReceived(String hdid) {
        DefaultUpgradeStrategy defaultUpgradeStrategy = (DefaultUpgradeStrategy) target;
        Activity activity = (Activity) argument;
        String downloadDir = DefaultUpgradeStrategy.downloadDir;
        YYTaskExecutor.execute(new RenderTask(defaultUpgradeStrategy, 7, hdid, activity));
    }

    /**
     * Under Config.OptionMatcher, the helper's boolean decides whether option visiting goes on.
     */
    @Override
    public boolean onOptionMatched(Config.Option option) {
        return CaptureRequestOptions.Builder.a((CaptureRequestOptions.Builder) target, (Config) argument, option);
    }

    @Override
    public void onTransformationInfoUpdate(SurfaceRequest.TransformationInfo transformationInfo) {
        DefaultSurfaceProcessor.f((DefaultSurfaceProcessor) target, (SurfaceRequest) argument, transformationInfo);
    }

    /**
     * Runs after a round of events has been sent, and gives the collector, the Player and that
     * round's event flags to the collector's helper.
     */
    @Override
    public void invoke(Object listener, FlagSet flagSet) {
        DefaultAnalyticsCollector.F((DefaultAnalyticsCollector) target, (Player) argument, (AnalyticsListener) listener, flagSet);
    }
}
