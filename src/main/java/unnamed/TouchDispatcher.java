/*
 * Routes touch events from several unrelated views through one OnTouchListener. The kind chosen at
 * construction picks the behaviour, and target is cast to the matching type. Kind 0 closes a
 * widget preview's picker on an outside tap. Kind 1 turns taps into camera focus requests and
 * feeds a pinch or stylus zoom detector. Kind 2 dismisses a white-balance sheet, 3 moves or
 * resizes a floating window, 4 clears beauty while held, and 5 forwards to a SearchView. Any other
 * kind drives press-to-record in the voice changer dialog. All state lives in the targets, so kind
 * and target must match or the cast fails.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.MeteringPoint;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.search.SearchView;
import com.king.logx.LogX;
import com.yy.yycampro.baselib.utils.ext.YYCamExtKt;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.beauty.IBeautyManager;
import com.yy.yycampro.home.main.beauty.ovomall.OvoBeautyMallFragment;
import com.yy.yycampro.home.main.beauty.ovomall.OvoBeautyMallViewModel;
import com.yy.yycampro.home.main.resourcelibrary.workspace.AllWidgetsPreviewFragment;
import com.yy.yycampro.home.main.ui.bottom.CameraProWbSetFragment;
import com.yy.yycampro.home.main.ui.debug.DraggableFloatingView;
import com.yy.yycampro.home.main.voicechanger.VoiceChangerAuditionState;
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect;
import com.yy.yycampro.home.main.voicechanger.VoiceChangerManager;
import com.yy.yycampro.home.main.voicechanger.VoiceChangerUiState;
import com.yy.yycampro.home.main.voicechanger.audition.VoiceChangerAuditionController;
import com.yy.yycampro.home.main.voicechanger.ui.VoiceChangerDialog;

import kotlin.math.MathKt;

import kotlinx.coroutines.flow.StateFlow;

import tv.athena.klog.api.KLog;

public final class TouchDispatcher implements View.OnTouchListener {
    /**
     * Selects the branch in onTouch; any value other than 0 to 5 falls to the voice changer
     * branch.
     */
    public final int kind;
    /**
     * Owner of the state each branch reads and writes; every branch casts it without checking, so
     * its runtime type must match kind.
     */
    public final Object target;

    public TouchDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Action codes compared below are the MotionEvent constants: 0 down, 1 up, 2 move, 3
        // cancel, 5 pointer down, 6 pointer up.
        switch (this.kind) {
            case 0:
                AllWidgetsPreviewFragment previewFragment = (AllWidgetsPreviewFragment) this.target;
                // Only a touch-down while the preview is shown is considered; raw screen
                // coordinates let one point be tested against both panels whichever view received
                // the event.
                if (event.getAction() == 0 && previewFragment.previewFlag) {
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    boolean inPicker = AllWidgetsPreviewFragment.isPointInView(rawX, previewFragment.getBinding().pickerPanel, rawY);
                    boolean inHeader = AllWidgetsPreviewFragment.isPointInView(rawX, previewFragment.getBinding().headerPanel, rawY);
                    // A press inside either panel leaves the preview open; a press elsewhere
                    // clears the flag and sets the picker to GONE (8), and the event is still not
                    // consumed.
                    if (!inPicker && !inHeader) {
                        previewFragment.previewFlag = false;
                        previewFragment.getBinding().pickerPanel.setVisibility(8);
                        break;
                    }
                }
                break;
            case 1:
                com.king.camera.scan.b scanner = (com.king.camera.scan.b) this.target;
                // Tap detection runs only for one-pointer events; multi-touch events go straight
                // to the zoom detector.
                if (event.getPointerCount() == 1) {
                    int action = event.getAction();
                    if (action != 0) {
                        if (action != 1) {
                            if (action == 2) {
                                float startX = scanner.u;
                                float startY = scanner.v;
                                float moveX = event.getX();
                                float moveY = event.getY();
                                // Distance is measured from the down point and recomputed on every
                                // move, so returning within range restores t. Example: down at
                                // (100,100), move to (112,116) gives dx -12, dy -16, distance 20,
                                // which is not below 20, so t becomes false.
                                float dx = startX - moveX;
                                float dy = startY - moveY;
                                // still a tap while the finger stays within 20px of the down point
                                scanner.t = ((float) Math.sqrt((double) ((dy * dy) + (dx * dx)))) < 20.0F;
                            }
                        } else if (scanner.t && scanner.s + 150L > System.currentTimeMillis()) {
                            // An up counts as a tap only if t is still set and it arrives less
                            // than 150 ms after the down; focus and metering then target the up
                            // point through c's metering point factory.
                            float tapX = event.getX();
                            float tapY = event.getY();
                            if (scanner.g != null) {
                                MeteringPoint point = scanner.c.getMeteringPointFactory().createPoint(tapX, tapY);
                                FocusMeteringAction focusAction = new FocusMeteringAction.Builder(point).build();
                                // The action starts only when the camera info reports support for
                                // it; otherwise the tap is dropped without notice.
                                if (scanner.g.getCameraInfo().isFocusMeteringSupported(focusAction)) {
                                    scanner.g.getCameraControl().startFocusAndMetering(focusAction);
                                    LogX.d("startFocusAndMetering: %f, %f", Float.valueOf(tapX), Float.valueOf(tapY));
                                }
                            }
                        }
                    } else {
                        // A down starts a possible tap: t marks it as still a tap, u and v keep
                        // the down point and s the down time in milliseconds.
                        scanner.t = true;
                        scanner.u = event.getX();
                        scanner.v = event.getY();
                        scanner.s = System.currentTimeMillis();
                    }
                }
                // pinch and stylus-anchored zoom gesture tracking
                PinchZoomDetector detector = scanner.e;
                // spanSlop is the change in span needed before a zoom begins, and also the minimum
                // span in anchored mode.
                int spanSlop = detector.spanSlop;
                PinchZoomListener zoomListener = detector.listener;
                event.getEventTime();
                int zoomAction = event.getActionMasked();
                // When quick zoom is enabled, its gesture detector sees every event, independent
                // of the span logic below.
                if (detector.quickZoomEnabled) {
                    detector.gestureDetector.onTouchEvent(event);
                }
                int pointerCount = event.getPointerCount();
                // 0x20: stylus primary button pressed
                boolean stylusButtonDown = (event.getButtonState() & 0x20) != 0;
                // anchoredMode 2 is the stylus-anchored zoom; releasing the stylus button ends it
                // just as lifting the finger would.
                boolean anchoredZoomEnded = detector.anchoredMode == 2 && !stylusButtonDown;
                boolean streamComplete = zoomAction == 1 || zoomAction == 3 || anchoredZoomEnded;
                // A new down or the end of the stream first closes any zoom in progress with an
                // End event and clears span and anchored mode. An anchored zoom that never began
                // is cleared without an event, and after up, cancel or button release nothing else
                // runs.
                if (zoomAction == 0 || streamComplete) {
                    if (detector.inProgress) {
                        detector.getScaleFactor();
                        zoomListener.onZoomEvent(new PinchZoomDetector.Event.End());
                        detector.inProgress = false;
                        detector.initialSpan = 0.0F;
                        detector.anchoredMode = 0;
                    } else if (detector.isInAnchoredMode() && streamComplete) {
                        detector.inProgress = false;
                        detector.initialSpan = 0.0F;
                        detector.anchoredMode = 0;
                    }
                    if (streamComplete) {
                        return true;
                    }
                }
                // Anchored mode starts only between zooms and while the stylus button is held; the
                // anchor is the current pointer position, and initialSpan is zeroed so span is
                // then measured from it.
                if (!detector.inProgress && detector.stylusZoomEnabled && !detector.isInAnchoredMode() && !streamComplete && stylusButtonDown) {
                    detector.anchorX = event.getX();
                    detector.anchorY = event.getY();
                    detector.anchoredMode = 2;
                    detector.initialSpan = 0.0F;
                }
                // Pointer changes reset the span baselines, so adding or lifting a finger does not
                // read as a jump in scale.
                boolean configChanged = zoomAction == 0 || zoomAction == 6 || zoomAction == 5 || anchoredZoomEnded;
                boolean pointerUp = zoomAction == 6;
                // On pointer up the lifting pointer is skipped and left out of the count; pointer
                // up implies at least two pointers, so divisor stays at least one.
                int skipIndex = pointerUp ? event.getActionIndex() : -1;
                int divisor = pointerUp ? pointerCount - 1 : pointerCount;
                float focusX;
                float focusY;
                // In anchored mode the focus is fixed at the anchor, and aboveAnchor records which
                // side of it the pointer is on; otherwise the focus is the mean of the counted
                // pointers.
                if (detector.isInAnchoredMode()) {
                    focusX = detector.anchorX;
                    focusY = detector.anchorY;
                    detector.aboveAnchor = event.getY() < focusY;
                } else {
                    float sumX = 0.0F;
                    float sumY = 0.0F;
                    for (int p = 0; p < pointerCount; p++) {
                        if (skipIndex != p) {
                            sumX = event.getX(p) + sumX;
                            sumY = event.getY(p) + sumY;
                        }
                    }
                    float count = divisor;
                    focusY = sumY / count;
                    focusX = sumX / count;
                }
                float devSumX = 0.0F;
                float devSumY = 0.0F;
                for (int p = 0; p < pointerCount; p++) {
                    if (skipIndex != p) {
                        devSumX = Math.abs(event.getX(p) - focusX) + devSumX;
                        devSumY = Math.abs(event.getY(p) - focusY) + devSumY;
                    }
                }
                float pointers = divisor;
                // Span is twice the mean distance from the focus on each axis. Example: pointers
                // at (0,0) and (100,0) give focus (50,0), spanX 100 and y span 0, so span is
                // hypot(100,0) = 100. In anchored mode only the vertical part is kept, so one
                // pointer 30 above the anchor gives 60.
                float spanX = devSumX / pointers * 2.0F;
                float span = 2.0F * (devSumY / pointers);
                if (!detector.isInAnchoredMode()) {
                    span = (float) Math.hypot(spanX, span);
                }
                // Captured before the end check below, so a zoom interrupted by a pointer change
                // begins again at once without passing the slop.
                boolean wasInProgress = detector.inProgress;
                MathKt.roundToInt(focusX);
                MathKt.roundToInt(focusY);
                // A pointer change during a normal zoom ends it. Because wasInProgress stays true,
                // the branch below then begins a fresh zoom with the new set of pointers.
                if (!detector.isInAnchoredMode() && detector.inProgress && (span < 0.0F || configChanged)) {
                    detector.getScaleFactor();
                    zoomListener.onZoomEvent(new PinchZoomDetector.Event.End());
                    detector.inProgress = false;
                    detector.initialSpan = span;
                }
                if (configChanged) {
                    detector.currentSpan = span;
                    detector.previousSpan = span;
                    detector.initialSpan = span;
                }
                // Outside anchored mode a zoom begins once span differs from initialSpan by more
                // than spanSlop; in anchored mode span must also reach spanSlop. Example with slop
                // 10 and initialSpan 100: span 108 waits, while span 111 sends Begin and sets
                // current and previous span to 111.
                int minSpan = detector.isInAnchoredMode() ? spanSlop : 0;
                if (!detector.inProgress && span >= minSpan && (wasInProgress || Math.abs(span - detector.initialSpan) > spanSlop)) {
                    detector.currentSpan = span;
                    detector.previousSpan = span;
                    zoomListener.onZoomEvent(new PinchZoomDetector.Event.Begin());
                    detector.inProgress = true;
                }
                // Only moves report scale: currentSpan takes the new span, a Move carries
                // getScaleFactor() while zooming, and previousSpan then catches up for the next
                // move.
                if (zoomAction == 2) {
                    detector.currentSpan = span;
                    if (detector.inProgress) {
                        float scaleFactor = detector.getScaleFactor();
                        zoomListener.onZoomEvent(new PinchZoomDetector.Event.Move(scaleFactor));
                    }
                    detector.previousSpan = detector.currentSpan;
                }
                // Every event that reaches the zoom logic is consumed.
                return true;
            case 2:
                CameraProWbSetFragment wbFragment = (CameraProWbSetFragment) this.target;
                // Only touch-down is consumed; it dismisses the sheet allowing state loss, so this
                // still works after state is saved, while other actions pass through.
                if (event.getAction() != 0) {
                    return false;
                } else {
                    wbFragment.dismissAllowingStateLoss();
                }
                return true;
            case 3:
                DraggableFloatingView floatingView = (DraggableFloatingView) this.target;
                int edge = DraggableFloatingView.DEFAULT_VALUE;
                int dragAction = event.getAction();
                if (dragAction != 0) {
                    if (dragAction != 1) {
                        if (dragAction == 2) {
                            // Offsets are raw screen pixels from the down point, so they stay
                            // correct while the window moves under the finger.
                            int deltaX = (int) (event.getRawX() - floatingView.touchDownX);
                            int deltaY = (int) (event.getRawY() - floatingView.touchDownY);
                            switch (floatingView.anchorMode) {
                                case 1:
                                    // Mode 1 moves the window: the start position plus the offset
                                    // goes into layoutParams, is applied through the window
                                    // manager, and the listener gets the new x and y, or 0 without
                                    // params.
                                    WindowManager.LayoutParams layoutParams = floatingView.layoutParams;
                                    if (layoutParams != null) {
                                        layoutParams.x = floatingView.positionX + deltaX;
                                    }
                                    if (layoutParams != null) {
                                        layoutParams.y = floatingView.positionY + deltaY;
                                    }
                                    ViewManager windowManager = floatingView.windowManager;
                                    if (windowManager != null) {
                                        windowManager.updateViewLayout(floatingView, layoutParams);
                                    }
                                    FloatingViewListener floatingViewListener = floatingView.contentProvider;
                                    if (floatingViewListener != null) {
                                        WindowManager.LayoutParams params = floatingView.layoutParams;
                                        floatingViewListener.onPositionChanged(params != null ? params.x : 0, params != null ? params.y : 0);
                                    }
                                    break;
                                case 2:
                                    // Resizes pass the offsets with signs chosen per corner. A
                                    // left edge negates the horizontal offset in the first
                                    // argument and repeats it in the third, and a top edge does
                                    // the same with the vertical offset in the second and fourth.
                                    floatingView.resizeWindow(-deltaX, -deltaY, deltaX, deltaY);
                                    break;
                                case 3:
                                    floatingView.resizeWindow(deltaX, -deltaY, 0, deltaY);
                                    break;
                                case 4:
                                    floatingView.resizeWindow(-deltaX, deltaY, deltaX, 0);
                                    break;
                                case 5:
                                    floatingView.resizeWindow(deltaX, deltaY, 0, 0);
                                    break;
                            }
                        }
                    } else {
                        // Up returns the mode to 0, which no move case matches, so later moves do
                        // nothing until the next down.
                        floatingView.anchorMode = 0;
                    }
                } else {
                    // A down snapshots the window position and size (zero when layoutParams is
                    // null) and the raw point, so each move applies its offset from the start
                    // instead of adding up.
                    WindowManager.LayoutParams downParams = floatingView.layoutParams;
                    floatingView.positionX = downParams != null ? downParams.x : 0;
                    floatingView.positionY = downParams != null ? downParams.y : 0;
                    floatingView.viewWidth = downParams != null ? downParams.width : 0;
                    floatingView.viewHeight = downParams != null ? downParams.height : 0;
                    floatingView.touchDownX = event.getRawX();
                    floatingView.touchDownY = event.getRawY();
                    float downX = event.getX();
                    float downY = event.getY();
                    int width = floatingView.getWidth();
                    int height = floatingView.getHeight();
                    // Each corner handle is a square of handleSize dp, tested against the down
                    // point in view coordinates.
                    int handleSizePx = DraggableFloatingView.dpToPx(floatingView.handleSize);
                    // Corners are tested in the order top-left 2, top-right 3, bottom-left 4,
                    // bottom-right 5, and a point in no corner moves the window. Example: in a 300
                    // by 200 view with 48 px handles, a down at (10,190) is left and bottom,
                    // giving 4.
                    boolean left = downX < ((float) handleSizePx);
                    boolean right = downX > ((float) (width - handleSizePx));
                    boolean top = downY < ((float) handleSizePx);
                    boolean bottom = downY > ((float) (height - handleSizePx));
                    // 2..5: resize from a corner handle, 1: move the whole window
                    int mode = (!left || !top) ? (!right || !top) ? (!left || !bottom) ? (!right || !bottom) ? 1 : 5 : 4 : 3 : 2;
                    floatingView.anchorMode = mode;
                    KLog.d("DraggableFloatingView", "Touch Down: Mode=" + mode);
                }
                // All floating window events are consumed.
                return true;
            case 4:
                OvoBeautyMallFragment mallFragment = (OvoBeautyMallFragment) this.target;
                // While the button is held, beauty is cleared with true on down and
                // clearBeauty(false) is called on up; each step does nothing when the view model
                // has no beauty manager.
                switch (event.getAction()) {
                    case 0:
                        String tag = mallFragment.getTAG();
                        KLog.i(tag, "beauty reset pressed (按下)");
                        OvoBeautyMallViewModel beautyViewModel = mallFragment.getBeautyViewModel();
                        KLog.i("OvoBeautyMallViewModel", "clearBeauty true");
                        IBeautyManager beautyManager = beautyViewModel.getBeautyManager();
                        if (beautyManager != null) {
                            beautyManager.clearBeauty(true);
                        }
                        return true;
                    case 1:
                        String releasedTag = mallFragment.getTAG();
                        KLog.i(releasedTag, "beauty reset released (松开)");
                        OvoBeautyMallViewModel releaseViewModel = mallFragment.getBeautyViewModel();
                        KLog.i("OvoBeautyMallViewModel", "clearBeauty false");
                        IBeautyManager releaseBeautyManager = releaseViewModel.getBeautyManager();
                        if (releaseBeautyManager != null) {
                            releaseBeautyManager.clearBeauty(false);
                        }
                        return true;
                    // Moves and other actions are not consumed, and cancel is only logged.
                    case 2:
                    default:
                        return false;
                    case 3:
                        String cancelledTag = mallFragment.getTAG();
                        KLog.i(cancelledTag, "beauty reset cancelled (取消)");
                        return true;
                }
            case 5:
                SearchView searchView = (SearchView) this.target;
                int searchViewFlag = SearchView.D;
                // The event is never consumed, so the SearchView's own handling still runs after
                // h() is called when i() returns true.
                if (searchView.i()) {
                    searchView.h();
                }
                return false;
            default:
                VoiceChangerDialog voiceDialog = (VoiceChangerDialog) this.target;
                // A missing manager, flow or state, or an audition already RECORDED or PLAYING,
                // leaves the event unconsumed.
                VoiceChangerManager manager = voiceDialog.getViewModel().manager;
                if (manager != null) {
                    StateFlow stateFlow = manager.uiState;
                    if (stateFlow == null) {
                        return false;
                    }
                    VoiceChangerUiState uiState = (VoiceChangerUiState) stateFlow.getValue();
                    if (uiState != null) {
                        VoiceChangerAuditionState audition = uiState.audition;
                        if (audition != VoiceChangerAuditionState.RECORDED) {
                            if (audition != VoiceChangerAuditionState.PLAYING) {
                                int actionMasked = event.getActionMasked();
                                if (actionMasked == 0) {
                                    // A down re-reads the manager; every blocked press is still
                                    // consumed, so the button gets no further handling.
                                    VoiceChangerManager pressManager = voiceDialog.getViewModel().manager;
                                    if (pressManager == null) {
                                        return true;
                                    }
                                    // The selected effect is looked up by id; with no effect
                                    // chosen, or with the microphone closed, a toast is shown
                                    // instead of recording.
                                    VoiceChangerEffect effect = VoiceChangerEffect.Companion.findById(uiState.selectedId);
                                    if (audition == VoiceChangerAuditionState.RECORDING) {
                                        return true;
                                    }
                                    if (effect.isNone()) {
                                        YYCamExtKt.showToast(2131888291);
                                        return true;
                                    }
                                    if (!voiceDialog.micOpen) {
                                        YYCamExtKt.showToast(2131888281);
                                        String micTag = voiceDialog.getTAG();
                                        LogUtil.log("onRecordPressStart blocked: mic closed, effect=", effect.getId(), micTag);
                                        return true;
                                    }
                                    FragmentActivity activity = voiceDialog.getActivity();
                                    HomeActivity homeActivity = activity instanceof HomeActivity ? (HomeActivity) activity : null;
                                    if (homeActivity == null) {
                                        return true;
                                    }
                                    // dismissing is set before the permission check, and the
                                    // effect and manager go into the callback passed to
                                    // checkAudioPermissions.
                                    voiceDialog.dismissing = true;
                                    homeActivity.checkAudioPermissions("voiceChanger", new DispatchLambda(voiceDialog, 17, effect, pressManager));
                                    return true;
                                }
                                // Up and cancel both clear dismissing. They stop the recorder only
                                // when both the manager's state and the controller's state
                                // provider report RECORDING.
                                if (actionMasked == 1 || actionMasked == 3) {
                                    voiceDialog.dismissing = false;
                                    VoiceChangerManager releaseManager = voiceDialog.getViewModel().manager;
                                    if (releaseManager == null) {
                                        return true;
                                    }
                                    if (((VoiceChangerUiState) releaseManager.uiState.getValue()).audition != VoiceChangerAuditionState.RECORDING) {
                                        return true;
                                    }
                                    String releaseTag = voiceDialog.getTAG();
                                    KLog.i(releaseTag, "onRecordPressEnd: stop record");
                                    VoiceChangerAuditionController controller = releaseManager.getAuditionController();
                                    if (((VoiceChangerUiState) controller.stateProvider.invoke()).audition != VoiceChangerAuditionState.RECORDING) {
                                        KLog.i("VoiceChangerAuditionController", "stopRecord ignored: no recording");
                                        return true;
                                    }
                                    VoiceRecorder recorder = controller.recorder;
                                    if (recorder != null) {
                                        recorder.stopRecord();
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }
                // Reached for moves and other actions in the voice branch, which are left
                // unconsumed.
                return false;
        }
        // Reached only from kind 0, whose events are never consumed.
        return false;
    }
}
