/*
 * Runs one boolean-driven action later, chosen by kind: the target and the enabled flag are
 * captured at construction, and run casts the target to the type that kind expects. Several kinds
 * add or remove an identifier with its manager; others toggle view visibility or layout, switch an
 * effect hold, or pass the flag to a library method. A target whose type does not match its kind
 * fails with a ClassCastException when run executes.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.camera2.interop.Camera2CameraControl;
import androidx.camera.video.internal.audio.AudioStream;
import androidx.camera.video.internal.audio.AudioStreamImpl;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;

import com.yy.sdk.crashreport.CrashReport;
import com.yy.yycampro.home.databinding.HomeFragmentLiveModeAreaBinding;
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.VideoWidgetView;
import com.yy.yycampro.home.main.ui.bottom.LiveModeAreaController;
import com.yy.yycampro.home.main.ui.debug.DebugVideoItemView;

import java.util.concurrent.CancellationException;

import tv.athena.live.videoeffect.api.EffectInfo;
import tv.athena.live.videoeffect.api.identifier.face.FaceIdentifier;
import tv.athena.live.videoeffect.api.identifier.light.LightIdentifier;
import tv.athena.live.videoeffect.api.identifier.negative.NegativeIdentifier;
import tv.athena.live.videoeffect.engine.EffectEngine;

public final class ViewActionRunnable implements Runnable {
    public final Object target;

    public final boolean enabled;
    /**
     * Values 0 to 14 pick the listed cases; any other value treats the target as a
     * VideoWidgetView.
     */
    public final int kind;

    public ViewActionRunnable(int i, Object obj, boolean z) {
        this.kind = i;
        this.target = obj;
        this.enabled = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z = this.enabled;
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                // Kinds 0 to 3 pass the flag straight to a static method of the target's library
                // class.
                AudioRendererEventListener.EventDispatcher.a((AudioRendererEventListener.EventDispatcher) obj, z);
                break;
            case 1:
                AudioStreamImpl.a((AudioStream.AudioStreamCallback) obj, z);
                break;
            case 2:
                Camera2CameraControl.e((Camera2CameraControl) obj, z);
                break;
            case 3:
                CrashReport.c((Context) obj, z);
                break;
            case 4: {
                FrameIdentifier identifier = (FrameIdentifier) obj;
                IdentifierManager manager = identifier.manager;
                // Identifier kinds 4, 6, 7, 9, 11 and 13 share this pattern: true adds the
                // identifier to its own manager and false removes it.
                if (z) {
                    manager.add(identifier);
                } else {
                    manager.remove(identifier);
                }
                break;
            }
            case 5:
                ((DebugVideoItemView) obj).setVisibility(z ? 0 : 8);
                break;
            case 6: {
                FaceIdentifier identifier = (FaceIdentifier) obj;
                IdentifierManager manager = identifier.manager;
                if (z) {
                    manager.add(identifier);
                } else {
                    manager.remove(identifier);
                }
                break;
            }
            case 7: {
                ObjectIdentifier identifier = (ObjectIdentifier) obj;
                IdentifierManager manager = identifier.manager;
                if (z) {
                    manager.add(identifier);
                } else {
                    manager.remove(identifier);
                }
                break;
            }
            case 8: {
                CameraRecoveryController controller = (CameraRecoveryController) obj;
                // The flag is stored before the check, so disabling always takes effect; cleanup
                // runs only when a recovery is active.
                controller.autoRecoverEnabled = z;
                // Turning auto recovery off cancels a recovery in progress
                if (!z && controller.recoveryActive) {
                    // Pending is cleared first, then the recovery is cancelled, and both the open
                    // and the start completions receive a null result with a
                    // CancellationException.
                    controller.recoveryPending = false;
                    controller.cancelRecovery();
                    controller.finishOpen(null, new CancellationException("\u76f8\u673a\u81ea\u52a8\u6062\u590d\u5df2\u5173\u95ed"));
                    controller.finishStart(null, new CancellationException("\u76f8\u673a\u81ea\u52a8\u6062\u590d\u5df2\u5173\u95ed"));
                }
                break;
            }
            case 9: {
                LightIdentifier identifier = (LightIdentifier) obj;
                IdentifierManager manager = identifier.manager;
                if (z) {
                    manager.add(identifier);
                } else {
                    manager.remove(identifier);
                }
                break;
            }
            case 10: {
                LiveModeAreaController controller = (LiveModeAreaController) obj;
                HomeFragmentLiveModeAreaBinding binding = (HomeFragmentLiveModeAreaBinding) controller.binding;
                // Layout is left alone when the binding is gone or the content view lacks margin
                // params.
                if (binding != null) {
                    View contentView = binding.contentView;
                    ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                    ViewGroup.MarginLayoutParams params = null;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        params = (ViewGroup.MarginLayoutParams) layoutParams;
                    }
                    if (params != null) {
                        // Enabled gives a fixed 350dp width with no side margins; disabled gives
                        // MATCH_PARENT (-1) with 12dp margins on both sides.
                        if (z) {
                            params.width = DisplayUtils.dpToPx(350);
                            params.setMarginStart(0);
                            params.setMarginEnd(0);
                        } else {
                            params.width = -1;
                            params.setMarginStart(DisplayUtils.dpToPx(12));
                            params.setMarginEnd(DisplayUtils.dpToPx(12));
                        }
                        contentView.setLayoutParams(params);
                    }
                }
                // The binding is read again, and the mode list task is posted to that view's
                // queue, so it runs after this layout change rather than during it.
                HomeFragmentLiveModeAreaBinding currentBinding = (HomeFragmentLiveModeAreaBinding) controller.binding;
                if (currentBinding != null) {
                    currentBinding.modeList.post(new LiveModeTask(controller, 1));
                }
                break;
            }
            case 11: {
                NegativeIdentifier identifier = (NegativeIdentifier) obj;
                IdentifierManager manager = identifier.manager;
                if (z) {
                    // Enabling also queues a default-parameter task named from "setDefaultParam",
                    // and it is enqueued before the identifier joins the manager.
                    String taskName = identifier.taskName("setDefaultParam");
                    IdentifierTask task = new IdentifierTask(identifier, 15);
                    identifier.effectContext.taskQueue().enqueue(taskName, task);
                    manager.add(identifier);
                } else {
                    manager.remove(identifier);
                }
                break;
            }
            case 12: {
                EffectHoldController controller = (EffectHoldController) obj;
                EffectInfo effectInfo = controller.effectInfo;
                if (effectInfo == null) {
                    ((EffectLog.Printer) null).log(controller.tag(), "holdOn: ignore, effectInfo is null");
                } else {
                    // True attaches the effect to the engine and false detaches it with
                    // holdParams; holding then mirrors the flag.
                    EffectEngine engine = controller.engine;
                    if (z) {
                        engine.attach(effectInfo);
                    } else {
                        engine.detach(effectInfo, controller.holdParams);
                    }
                    controller.holding = z;
                }
                break;
            }
            case 13: {
                SceneIdentifier identifier = (SceneIdentifier) obj;
                IdentifierManager manager = identifier.manager;
                if (z) {
                    manager.add(identifier);
                } else {
                    manager.remove(identifier);
                }
                break;
            }
            case 14: {
                EffectSessionController controller = (EffectSessionController) obj;
                EffectInfo effectInfo = controller.effectInfo;
                if (effectInfo == null) {
                    ((EffectLog.Printer) null).log(controller.tag(), "holdOn: ignore, effectInfo is null");
                } else {
                    // Same flow as kind 12, but through the engine() accessor with hold and
                    // release.
                    if (z) {
                        controller.engine().hold(effectInfo);
                    } else {
                        controller.engine().release(effectInfo, controller.holdParams);
                    }
                    controller.holding = z;
                }
                break;
            }
            default:
                ((VideoWidgetView) obj).setAlpha(z ? 1.0F : 0.0F);
                break;
        }
    }

    /**
     * Constructor for identifier targets: the same fields in a different argument order.
     */
    public ViewActionRunnable(boolean z, BaseIdentifier identifier, int i) {
        this.kind = i;
        this.enabled = z;
        this.target = identifier;
    }
}
