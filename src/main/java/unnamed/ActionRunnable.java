/*
 * Runs one of many small deferred actions for the UI, camera, player and rendering code, choosing
 * the action by the integer kind given at construction and applying it to the target object.
 * Callers build an instance from a target and a kind, then post or execute it. run() casts target
 * to the type that kind expects and does the work inline, so a mismatched pair fails with a
 * ClassCastException. Instances share no state; each branch reads and writes only fields of its
 * own target, and several branches read view sizes that are only meaningful after layout.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.FullyDrawnReporter;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.video.Recorder;
import androidx.camera.video.internal.encoder.Encoder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerControlView;

import com.google.android.material.tabs.TabLayout;
import com.yy.udbauth.yyproto.outlet.AuthLoginEvent;
import com.yy.yycampro.home.impl.thunder.IThunderApi;
import com.yy.yycampro.home.main.resourcelibrary.config.FloatingLabelSeekBar;
import com.yy.yycampro.home.main.resourcelibrary.workspace.SizeEditableWidget;
import com.yy.yycampro.home.main.screenrecord.ScreenCaptureService;
import com.yy.yycampro.home.main.ui.debug.ui.OverlayControlFragment;
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpLiveFragment;
import com.yy.yycampro.home.main.ui.view.RippleView;
import com.yy.yycampro.login.main.LoginHandler;
import com.yy.yycampro.video.source.file.FileVideoSource;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.flow.StateFlow;

import tv.athena.klog.api.KLog;
import tv.athena.live.beauty.component.matting.data.GreenMattingParam;
import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository;
import tv.athena.live.beauty.ui.bridge.CommonSingleServiceKt;
import tv.athena.live.beauty.ui.focus.LiveCameraFocusFragment;
import tv.athena.live.beauty.ui.matting.view.GreenMattingTakeColorFragment;
import tv.athena.live.beauty.ui.matting.view.widget.GreenMattingTakeColorView;
import tv.athena.live.beauty.ui.matting.view.widget.GreenMattingTouchView;
import tv.athena.live.beauty.ui.newui.effect.bottom.BottomBeautyTipUtil;
import tv.athena.live.beauty.ui.newui.effect.widget.ArrowDirection;
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView;
import tv.athena.live.videoeffect.api.EffectInfo;
import tv.athena.live.videoeffect.api.identifier.negative.NegativeFeedbackIdentifierImpl;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch of run() and so the type that target is cast to. Values 0 to 28 have
     * their own branch, and any other value treats target as a SizeEditableWidget.
     */
    public final int kind;
    /**
     * The object the action works on. It must have the type the chosen kind expects, or the cast
     * in run() throws a ClassCastException.
     */
    public final Object target;

    /**
     * Takes the target first and the kind second.
     */
    public ActionRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Stays null unless kind 9 finds a current KeyColor parameter, and is then passed to the
        // colour picker as its default.
        String defaultColor = null;
        int kind = this.kind;
        Object obj = this.target;
        // Scratch counter shared by branches. Kinds 8 and 25 use it as a loop index starting at
        // zero, and kind 2 uses it as the fallback height of zero.
        int index = 0;
        // Stays null unless kind 25 finds that the tab layout's first child is a ViewGroup.
        ViewGroup viewGroup = null;
        switch (kind) {
            case 0:
                AudioEffectViewHolder audioEffectViewHolder = (AudioEffectViewHolder) obj;
                int viewType = AudioEffectViewHolder.DEFAULT_VIEW_TYPE;
                BottomBeautyTipUtil bottomBeautyTipUtil = audioEffectViewHolder.listener;
                Context context = audioEffectViewHolder.itemView.getContext();
                View view = audioEffectViewHolder.itemView;
                // Returns without showing anything while bubble tips are hidden, default beauty
                // mode is on, or a reload is pending. The pending flag set further down keeps
                // later runs from reaching the tip until something clears it.
                if (bottomBeautyTipUtil.isAllBubbleTipHidden() || bottomBeautyTipUtil.isDefaultBeautyMode || bottomBeautyTipUtil.isReloadPending) {
                    return;
                }
                // The merge tip is only considered when the common service is enabled or the green
                // matting tip was already dismissed; otherwise the branch ends silently.
                if (CommonSingleServiceKt.getCommonService().isEnabled() || SharedPrefsUtils.getDefaultPreferences().getBoolean("hasDismissGreenMattingTip", false)) {
                    // The stored flag limits the merge tip to a single showing for as long as the
                    // default preferences keep it.
                    if (SharedPrefsUtils.getDefaultPreferences().getBoolean("show_emoji_merge_tip1", false)) {
                        return;
                    }
                    Tooltip arrowBubblePopup = new Tooltip(context, null, null);
                    arrowBubblePopup.setBubbleText(ResourceUtils.getString(R.string.bigo_live_beauty_merge_toast_hint));
                    // With the common service enabled the bubble is anchored with offset 0;
                    // otherwise it uses an offset of 30.
                    if (CommonSingleServiceKt.getCommonService().isEnabled()) {
                        Tooltip.showAnchored(arrowBubblePopup, view, 0, ArrowDirection.BOTTOM);
                    } else {
                        Tooltip.showAnchored(arrowBubblePopup, view, 30, ArrowDirection.BOTTOM);
                    }
                    // commit() writes the flag synchronously before returning, so a run posted
                    // right afterwards already sees it set.
                    SharedPrefsUtils.getDefaultPreferences().edit().putBoolean("show_emoji_merge_tip1", true).commit();
                    bottomBeautyTipUtil.isReloadPending = true;
                    return;
                }
                return;
            case 1:
                ((TextView) obj).clearAnimation();
                return;
            case 2:
                LiveCameraFocusFragment liveCameraFocusFragment = (LiveCameraFocusFragment) obj;
                FrameLayout widthLayout = (FrameLayout) liveCameraFocusFragment.getCachedView(R.id.viewfinder_layout);
                // Records the viewfinder layout's current size, using 0 when the cached view is
                // absent. getWidth and getHeight stay 0 until the view has been laid out.
                liveCameraFocusFragment.lastWidth = widthLayout != null ? widthLayout.getWidth() : 0;
                FrameLayout heightLayout = (FrameLayout) liveCameraFocusFragment.getCachedView(R.id.viewfinder_layout);
                // index is still 0 here, so a missing view gives a height of 0, the same as the
                // width fallback.
                liveCameraFocusFragment.lastHeight = heightLayout != null ? heightLayout.getHeight() : index;
                return;
            case 3:
                FileVideoSource fileVideoSource = (FileVideoSource) obj;
                // Cleared before any check, so the flag is reset even when this tick is skipped or
                // fails.
                fileVideoSource.frameScheduled = false;
                // Proceeds only for a source that has not failed, finished or been released, and
                // whose pendingSeq still equals the current generation. A tick posted for an older
                // generation, such as pendingSeq 3 against generation 4, does nothing.
                if (!fileVideoSource.failed && !fileVideoSource.finished && fileVideoSource.pendingSeq == fileVideoSource.generation.get() && !fileVideoSource.released.get()) {
                    // Any Throwable from either step, Errors included, goes to fail together with
                    // startFuture instead of escaping the posted task.
                    try {
                        if (fileVideoSource.closed) {
                            fileVideoSource.renderTick();
                        } else {
                            fileVideoSource.publishReady();
                        }
                        return;
                    } catch (Throwable e) {
                        fileVideoSource.fail(e, fileVideoSource.startFuture);
                        return;
                    }
                }
                return;
            case 4:
                FloatingLabelSeekBar floatingLabelSeekBar = (FloatingLabelSeekBar) obj;
                int defaultFlag = FloatingLabelSeekBar.DEFAULT_FLAG;
                floatingLabelSeekBar.updateLabelPosition();
                return;
            // Kinds 5, 6, 7, 20, 23 and 24 only hand the target to a static method of its library
            // class and do nothing else here.
            case 5:
                Fragment.j((Fragment) obj);
                return;
            case 6:
                FragmentManager.c((FragmentManager) obj);
                return;
            case 7:
                FullyDrawnReporter.a((FullyDrawnReporter) obj);
                return;
            case 8:
                // Runs the queued GL operations and records how long they took.
                GlHandler glHandler = (GlHandler) obj;
                AtomicBoolean stopped = glHandler.stopped;
                OffsetTracker offsetTracker = glHandler.lock;
                // When the GL side has stopped, the queued ops stay in place and only a message is
                // logged.
                if (!stopped.get()) {
                    offsetTracker.startOffset = System.currentTimeMillis();
                    // Each op is removed only after it runs. An op that throws therefore ends the
                    // loop, and that op and every op after it stay queued.
                    Iterator iterator = glHandler.pendingOps.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        ((Logs.Logger) null).info("GlHandler", "glStart: exec op[" + (String) entry.getKey() + "]");
                        ((Runnable) entry.getValue()).run();
                        iterator.remove();
                    }
                    long elapsedMillis = System.currentTimeMillis() - offsetTracker.startOffset;
                    // A negative elapsed time, which a wall clock moved backwards can produce,
                    // skips all of the bookkeeping.
                    if (elapsedMillis >= 0) {
                        // lastTime keeps the smallest and lastSeq the largest elapsed time seen,
                        // and -1 means none yet. For a first run of 7 ms, both become 7.
                        if (offsetTracker.lastTime < 0 || elapsedMillis < offsetTracker.lastTime) {
                            offsetTracker.lastTime = elapsedMillis;
                        }
                        if (offsetTracker.lastSeq < 0 || elapsedMillis > offsetTracker.lastSeq) {
                            offsetTracker.lastSeq = elapsedMillis;
                        }
                        // The elapsed time goes into slot count, and count then advances, so count
                        // must be below the array length on entry.
                        long[] timestamps = offsetTracker.timestampHolder;
                        int slot = offsetTracker.count;
                        timestamps[slot] = elapsedMillis;
                        int nextCount = slot + 1;
                        offsetTracker.count = nextCount;
                        // With a threshold of 1, the summary is logged once count reaches one. The
                        // total adds every slot of timestampHolder, and afterwards count returns
                        // to 0 and min and max return to -1.
                        if (nextCount >= 1) {
                            long length = timestamps.length;
                            long totalMillis = 0;
                            while (index < length) {
                                totalMillis += timestamps[index];
                                index++;
                            }
                            StringBuilder message = new StringBuilder("calculateAverage: exec ops, use ");
                            message.append(totalMillis);
                            message.append(" ms, min=");
                            message.append(offsetTracker.lastTime);
                            message.append(", max=");
                            message.append(offsetTracker.lastSeq);
                            message.append(", count=1");
                            ((Logs.Logger) null).info("GlHandler", message.toString());
                            offsetTracker.count = 0;
                            offsetTracker.lastTime = -1L;
                            offsetTracker.lastSeq = -1L;
                            return;
                        }
                        return;
                    }
                    return;
                }
                ((Logs.Logger) null).info("GlHandler", "glStart post message, but gl hasStop");
                return;
            case 9:
                GreenMattingTakeColorFragment greenMattingTakeColorFragment = (GreenMattingTakeColorFragment) obj;
                GreenMattingTouchView greenMattingTouchView = (GreenMattingTouchView) greenMattingTakeColorFragment.getCachedView(R.id.view_green_matting_touch);
                // Takes the touch view's size, or 0 for a missing view, and centres the pick point
                // in it. A 720 by 1280 view gives colorX 360 and colorY 640.
                greenMattingTakeColorFragment.pendingY = greenMattingTouchView != null ? greenMattingTouchView.getHeight() : 0;
                GreenMattingTouchView widthTouchView = (GreenMattingTouchView) greenMattingTakeColorFragment.getCachedView(R.id.view_green_matting_touch);
                int width = widthTouchView != null ? widthTouchView.getWidth() : 0;
                greenMattingTakeColorFragment.pendingX = width;
                greenMattingTakeColorFragment.colorX = width / 2;
                greenMattingTakeColorFragment.colorY = greenMattingTakeColorFragment.pendingY / 2;
                GreenMattingTouchView touchView = (GreenMattingTouchView) greenMattingTakeColorFragment.getCachedView(R.id.view_green_matting_touch);
                int colorX = greenMattingTakeColorFragment.colorX;
                int colorY = greenMattingTakeColorFragment.colorY;
                // The touch view's centre and its square hit area follow the pick point. With a
                // touchRadius of 40 and centre 360, 640, the rect becomes 320, 600, 400, 680.
                touchView.centerX = colorX;
                touchView.centerY = colorY;
                Rect touchRect = touchView.touchRect;
                int touchRadius = touchView.touchRadius;
                touchRect.set(colorX - touchRadius, colorY - touchRadius, colorX + touchRadius, colorY + touchRadius);
                greenMattingTakeColorFragment.updatePickerLayout();
                GreenMattingTakeColorView greenMattingTakeColorView = (GreenMattingTakeColorView) greenMattingTakeColorFragment.getCachedView(R.id.view_green_matting_take_color);
                // The colour tip bubble is shown at most once. The flag is stored with apply(),
                // which finishes writing in the background.
                if (greenMattingTakeColorView != null && !SharedPrefsUtils.getDefaultPreferences().getBoolean("sp_key_show_green_matting_take_color_pop", false)) {
                    Tooltip colorTipPopup = new Tooltip(Objects.requireNonNull(greenMattingTakeColorView.getContext()), null, null);
                    colorTipPopup.setBubbleText(ResourceUtils.getString(R.string.green_matting_take_color_tip));
                    // The anchor offset is 35 dp converted to pixels and negated.
                    Tooltip.showAnchored(colorTipPopup, greenMattingTakeColorView, -DialogUtils.dpIntToPx(35), ArrowDirection.RIGHT);
                    SharedPrefsUtils.getDefaultPreferences().edit().putBoolean("sp_key_show_green_matting_take_color_pop", true).apply();
                }
                // Walks from the repository to its current params and then to the SEGMENT-type
                // KeyColor parameter. If any link is null, the default colour stays null.
                GreenMattingRepository greenMattingRepository = (GreenMattingRepository) greenMattingTakeColorFragment.mattingComponent.repositoryState.getValue();
                if (greenMattingRepository != null) {
                    StateFlow usingParamsFlow = greenMattingRepository.usingParamsFlow;
                    if (usingParamsFlow != null) {
                        GreenMattingParamHolder greenMattingParamHolder = (GreenMattingParamHolder) usingParamsFlow.getValue();
                        if (greenMattingParamHolder != null) {
                            GreenMattingParam findCurUsingParam = greenMattingParamHolder.findCurUsingParam("KeyColor", GreenMattingParam.ParamsType.SEGMENT.getId());
                            if (findCurUsingParam != null) {
                                defaultColor = findCurUsingParam.curValue;
                            }
                        }
                    }
                }
                ((GreenMattingTakeColorView) greenMattingTakeColorFragment.getCachedView(R.id.view_green_matting_take_color)).setDefaultColor(defaultColor);
                return;
            case 10:
                CaptureSessionCoordinator coordinator = (CaptureSessionCoordinator) obj;
                // When a retry is scheduled, the session is marked not started, and both the
                // waiters and the stop future fail with a CancellationException.
                if (coordinator.retryScheduled) {
                    coordinator.started = false;
                    coordinator.completeAllWaiters(null, new CancellationException("相机恢复已被新的宿主意图取代"));
                    coordinator.completeStopFuture(null, new CancellationException("相机恢复已被新的宿主意图取代"));
                }
                // Retry state is cleared whether or not a retry was scheduled.
                coordinator.clearRetryState();
                return;
            case 11:
                PopupContainerWindow popupContainerWindow = (PopupContainerWindow) obj;
                int popupDefault = PopupContainerWindow.defaultValue;
                popupContainerWindow.dismiss();
                return;
            case 12:
                LoginHandler.handleKickOffLambda((AuthLoginEvent.ETLoginKickoff) obj);
                return;
            case 13:
                ExoPlayerVideoStreamSource exoPlayerVideoStreamSource = (ExoPlayerVideoStreamSource) obj;
                Player player = exoPlayerVideoStreamSource.player;
                // With no player only a log line is written, so a second run after a release only
                // logs.
                if (player == null) {
                    KLog.i("Media3VideoStreamSource", "release skipped: no player sourceId=" + exoPlayerVideoStreamSource.sourceId + " path=" + exoPlayerVideoStreamSource.path + " lastKnownPositionMs=" + exoPlayerVideoStreamSource.position);
                    return;
                }
                try {
                    // The surface is detached before release. The finally block clears player even
                    // when release throws, so player is null after this branch either way.
                    player.setVideoSurface(null);
                    player.release();
                    KLog.i("Media3VideoStreamSource", "release success sourceId=" + exoPlayerVideoStreamSource.sourceId + " path=" + exoPlayerVideoStreamSource.path + " lastKnownPositionMs=" + exoPlayerVideoStreamSource.position + " recoverAttempts=" + exoPlayerVideoStreamSource.streamState);
                } catch (Exception releaseError) {
                    KLog.e("Media3VideoStreamSource", "release failed, sourceId=" + exoPlayerVideoStreamSource.sourceId, releaseError, new Object[0]);
                } finally {
                    exoPlayerVideoStreamSource.player = null;
                }
                return;
            case 14:
                ((BackCallbackRegistrar) obj).updateRegistration(true);
                return;
            case 15:
                NegativeFeedbackIdentifierImpl negativeFeedbackIdentifierImpl = (NegativeFeedbackIdentifierImpl) obj;
                VideoEffectProducer videoEffectProducer = negativeFeedbackIdentifierImpl.renderContext;
                videoEffectProducer.setIntensity(negativeFeedbackIdentifierImpl.faceArea);
                // The interval in seconds becomes whole milliseconds by truncation, so 0.5 gives
                // 500 and 1.25 gives 1250.
                videoEffectProducer.setSize(105, (int) (negativeFeedbackIdentifierImpl.intervalSecond * 1000.0d));
                videoEffectProducer.setSize(108, 150);
                return;
            case 16:
                ((NewRtmpLiveFragment) obj).startScanQR();
                return;
            case 17:
                ObservableScrollRecyclerView observableScrollRecyclerView = (ObservableScrollRecyclerView) obj;
                int defaultIndex = ObservableScrollRecyclerView.defaultIndex;
                // Jumps to the first item, zeroes the tracked offset and reports offset 0 to any
                // ScrollRule, so all three agree on the new position.
                observableScrollRecyclerView.scrollToPosition(0);
                observableScrollRecyclerView.lastOffset = 0;
                ObservableScrollRecyclerView.ScrollRule scrollRule = observableScrollRecyclerView.scrollRule;
                if (scrollRule != null) {
                    scrollRule.onScrollOffset(0);
                    return;
                }
                return;
            case 18:
                ((WebView) obj).setInitialScale(100);
                return;
            case 19:
                OverlayControlFragment overlayControlFragment = (OverlayControlFragment) obj;
                overlayControlFragment.injectViewportMeta(overlayControlFragment.getWebView());
                WebView webView = overlayControlFragment.getWebView();
                webView.setInitialScale(100);
                overlayControlFragment.getWebView().requestLayout();
                return;
            case 20:
                PlayerControlView.c((PlayerControlView) obj);
                return;
            case 21:
                PlayerTextureRender playerTextureRender = (PlayerTextureRender) obj;
                EffectInfo effectInfo = playerTextureRender.effectInfo;
                // Without an effectInfo the branch stops; otherwise the current effect is removed
                // from the engine.
                if (effectInfo == null) {
                    ((Logs.Logger) null).warn(playerTextureRender.getLogTag(), "restartEffect: ignore, effectInfo is null");
                    return;
                }
                playerTextureRender.engine.removeEffect(effectInfo);
                return;
            case 22:
                ((Preview) obj).notifyReset();
                return;
            case 23:
                ProcessLifecycleOwner.a((ProcessLifecycleOwner) obj);
                return;
            case 24:
                Recorder.g((Encoder) obj);
                return;
            case 25:
                // Spreads the free width of the tab strip evenly as margins around the tabs.
                TabLayout tabLayout = (TabLayout) obj;
                // The tabs are the children of the TabLayout's first child. If that child is
                // missing or is not a ViewGroup, nothing changes.
                View childAt = tabLayout.getChildAt(0);
                if (childAt instanceof ViewGroup) {
                    viewGroup = (ViewGroup) childAt;
                }
                if (viewGroup != null) {
                    int childCount = viewGroup.getChildCount();
                    if (childCount > 0) {
                        int usedWidth = 0;
                        for (int childIndex = 0; childIndex < childCount; childIndex++) {
                            usedWidth += viewGroup.getChildAt(childIndex).getMeasuredWidth();
                        }
                        // Free space is the layout width minus the tabs' measured widths, so the
                        // tabs must already be measured. Nothing changes when the tabs fill or
                        // overflow the width.
                        int freeSpace = tabLayout.getWidth() - usedWidth;
                        if (freeSpace > 0) {
                            // The free space is cut into childCount + 1 gaps. Outer edges get a
                            // full gap, and each inner boundary gets gap / 2 plus gap - gap / 2,
                            // which adds up to a full gap even when gap is odd. Example: width 400
                            // with three tabs of 80 leaves 160, so gap is 40 and the start and end
                            // margins are 40 and 20, 20 and 20, then 20 and 40.
                            int gap = freeSpace / (childCount + 1);
                            while (index < childCount) {
                                View tabView = viewGroup.getChildAt(index);
                                ViewGroup.LayoutParams layoutParams = tabView.getLayoutParams();
                                // The cast requires the tab views to carry margin layout params.
                                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                                marginLayoutParams.setMarginStart(index == 0 ? gap : gap / 2);
                                marginLayoutParams.setMarginEnd(index == childCount + (-1) ? gap : gap - (gap / 2));
                                tabView.setLayoutParams(marginLayoutParams);
                                index++;
                            }
                        }
                    }
                }
                return;
            case 26:
                RippleView rippleView = (RippleView) obj;
                int rippleDefault = RippleView.DEFAULT_VALUE;
                // A wave is spawned only while the view is attached, so a detached ripple produces
                // no new waves.
                if (rippleView.isAttachedToWindow()) {
                    rippleView.spawnWave();
                    return;
                }
                return;
            case 27:
                IThunderApi thunderApi = (IThunderApi) obj;
                ExecutorService executorService = ScreenCaptureService.captureExecutor;
                // Any result other than a non-null 0 counts as failure and goes to
                // MultiListener.throwIllegalState with a fixed message.
                Integer enableLocalVideoEncoder = thunderApi.enableLocalVideoEncoder(true);
                if (enableLocalVideoEncoder == null || enableLocalVideoEncoder.intValue() != 0) {
                    MultiListener.throwIllegalState("录屏编码启用失败");
                    return;
                }
                return;
            case 28:
                ((ImageCapture.ScreenFlashListener) obj).onCompleted();
                return;
            default:
                SizeEditableWidget sizeEditableWidget = (SizeEditableWidget) obj;
                int widgetWidth = sizeEditableWidget.getWidth();
                int height = sizeEditableWidget.getHeight();
                // Runs only for a positive width, and the aspect ratio is width over height, so
                // 320 by 180 gives about 1.78.
                if (widgetWidth > 0) {
                    sizeEditableWidget.setAspectRatio((float) widgetWidth / height);
                    // Content size returns to -1 and the offsets and translations to 0 before the
                    // layout rect is synced, so the sync works from the reset state.
                    sizeEditableWidget.contentWidth = -1;
                    sizeEditableWidget.contentHeight = -1;
                    sizeEditableWidget.dragOffsetX = 0.0f;
                    sizeEditableWidget.dragOffsetY = 0.0f;
                    sizeEditableWidget.setTranslationX(0.0f);
                    sizeEditableWidget.setTranslationY(0.0f);
                    sizeEditableWidget.syncScreenRecordLayoutRect();
                    sizeEditableWidget.syncScreenRecordLayoutRect();
                }
                // The selected state follows dragging on every run, including when the width is 0.
                sizeEditableWidget.setSelectedState(sizeEditableWidget.dragging);
                return;
        }
    }
}
