/*
 * Runs one of 29 deferred actions, chosen by the integer type code and applied to the single
 * target object, both given to the constructor. One Runnable class thus serves many call sites:
 * the creator pairs a code with an object of the matching type, and run casts the target and
 * performs that code's action, usually one method call. Two codes do more: 0 fills a widget
 * workspace preview from a fragment's item list, and 4 binds a camera preview and an image
 * analyzer to a lifecycle. No state is kept between runs beyond the two final fields.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import android.hardware.camera2.CameraDevice;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentDialog;
import androidx.camera.camera2.interop.Camera2CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.ResolutionInfo;
import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.impl.CameraStateRegistry;
import androidx.camera.core.impl.DeferrableSurfaces;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.internal.audio.AudioSource;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider;
import androidx.media3.ui.DefaultTimeBar;

import com.google.common.util.concurrent.ClosingFuture;
import com.king.logx.LogX;
import com.yy.sdk.crashreport.anr.CustomPrinter;
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem;
import com.yy.yycampro.camera.impl.capture.CaptureFrameTask;
import com.yy.yycampro.camera.impl.capture.PreviewResourceReleaser;
import com.yy.yycampro.home.databinding.FragmentAllWidgetsPreviewBinding;
import com.yy.yycampro.home.main.resourcelibrary.workspace.AllWidgetsPreviewFragment;
import com.yy.yycampro.home.main.resourcelibrary.workspace.WorkspaceView;
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy;
import com.yy.yycampro.person.main.appupdate.DownStatus;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.chromium.net.AndroidTelephonyManagerBridge;

import tv.athena.live.beauty.component.common.widget.EffectSeekBar;
import tv.athena.live.beauty.ui.focus.debug.DevInfoView;
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment;

public final class DispatchRunnable2 implements Runnable {
    /**
     * Action selector; codes 0 through 28 have their own case, and any other value, negative ones
     * included, falls to the default case.
     */
    public final int type;
    /**
     * Object the action is applied to; its run-time type must match the type code, otherwise the
     * cast in run throws ClassCastException.
     */
    public final Object target;

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                AllWidgetsPreviewFragment fragment = (AllWidgetsPreviewFragment) this.target;

                // The workspace view comes from a static getter, not from the fragment instance,
                // and when it is null the whole case does nothing, not even hiding the frame
                // container.
                WorkspaceView workspaceView = AllWidgetsPreviewFragment.getWorkspaceView();
                List<ResourceItem> items = fragment.items;

                if (workspaceView != null) {
                    // Prepares the view before any item is added: touch on, fully transparent
                    // background (color 0) and preview mode.
                    workspaceView.setTouchEnabled(true);
                    workspaceView.setBackgroundColor(0);
                    workspaceView.setPreviewMode(true);
                    // Items are added from the last one to the first one
                    int n = items.size() - 1;
                    // For example, with three items n starts at 2 and is raised to 3, and the
                    // pre-decrement adds indexes 2, 1 and 0, leaving the loop when n reaches 0; an
                    // empty list gives n = -1 and skips the loop.
                    if (n >= 0) {
                        n++;
                        do {
                            workspaceView.addResourceItem(items.get(--n));
                            if (n > 0) continue;
                            break;
                        } while (true);
                    }
                    // The same handler class serves selection (code 0) and deletion (code 1); both
                    // are registered only after all items are in place.
                    workspaceView.setOnWidgetSelected(new WidgetEventHandler(fragment, 0));
                    workspaceView.setOnWidgetDeleted(new WidgetEventHandler(fragment, 1));
                    // Passing null starts the preview with no widget selected.
                    workspaceView.selectWidget(null);
                    workspaceView.setOnBlankAreaTap(new FragmentAction(fragment, 4));
                    FragmentAllWidgetsPreviewBinding binding = fragment.binding;
                    // With no items the frame container is hidden (GONE) and previewFlag is
                    // cleared; a null binding skips this step even for an empty list.
                    if (binding != null && items.isEmpty()) {
                        binding.frameContainer.setVisibility(8);
                        fragment.previewFlag = false;
                    }
                    // Runs last, after every item has been added, so the synced order covers the
                    // full list.
                    fragment.syncItemOrder();
                }
                break;
            }
            // Most remaining cases cast target to one type and make a single call on it; any
            // result is discarded, and exceptions from those calls propagate out of run.
            case 1: {
                ((PreviewResourceReleaser) this.target).invoke();
                break;
            }
            case 2: {
                AndroidTelephonyManagerBridge.a((AndroidTelephonyManagerBridge) this.target);
                break;
            }
            case 3: {
                AudioSource.g((AudioSource) this.target);
                break;
            }
            case 4: {
                com.king.camera.scan.b cameraScan = (com.king.camera.scan.b) this.target;
                // Bind the preview and the image analysis to the lifecycle
                try {
                    CameraSelector cameraSelector = cameraScan.h.a(new CameraSelector.Builder());
                    Preview preview = cameraScan.h.c(new Preview.Builder());
                    preview.setSurfaceProvider(cameraScan.c.getSurfaceProvider());
                    // The builder asks for YUV_420_888 frames (format 1) and the keep-only-latest
                    // backpressure strategy (0) before h.b receives it, so a slow analyzer drops
                    // stale frames instead of blocking the camera.
                    ImageAnalysis imageAnalysis = cameraScan.h.b(new ImageAnalysis.Builder()
                            .setOutputImageFormat(1)
                            .setBackpressureStrategy(0));
                    imageAnalysis.setAnalyzer(cameraScan.d, new ScanAnalyzer(cameraScan));
                    // A non-null g means an earlier bind; unbindAll then clears every use case on
                    // the provider, not only this object's, before the new bind.
                    if (cameraScan.g != null) {
                        ((ProcessCameraProvider) cameraScan.f.get()).unbindAll();
                    }
                    // The bound result is stored in g, which the next run of this case checks.
                    cameraScan.g = ((ProcessCameraProvider) cameraScan.f.get()).bindToLifecycle(cameraScan.b, cameraSelector, preview, imageAnalysis);
                    // Resolution info is read only after binding, because getResolutionInfo
                    // returns null while a use case is unbound; the null checks cover that case.
                    ResolutionInfo previewResolution = preview.getResolutionInfo();
                    if (previewResolution != null) {
                        LogX.d("Preview resolution: " + previewResolution.getResolution());
                    }
                    ResolutionInfo analysisResolution = imageAnalysis.getResolutionInfo();
                    if (analysisResolution != null) {
                        LogX.d("ImageAnalysis resolution: " + analysisResolution.getResolution());
                    }
                }
                catch (Exception exception) {
                    LogX.e(exception);
                }
                break;
            }
            case 5: {
                BeautyEffectViewPageFragment fragment = (BeautyEffectViewPageFragment) this.target;
                // The view is looked up by resource id through the fragment's cache and made
                // VISIBLE only when it is found.
                View seekBar = (EffectSeekBar) fragment.findCachedView(2131362351);
                if (seekBar != null) {
                    seekBar.setVisibility(0);
                }
                break;
            }
            case 6: {
                Camera2CameraControl.d((Camera2CameraControl) this.target);
                break;
            }
            case 7: {
                ((CameraDevice) this.target).close();
                break;
            }
            case 8: {
                ((ImageCapture.ScreenFlash) this.target).clear();
                break;
            }
            case 9: {
                ((CameraStateRegistry.OnOpenAvailableListener) this.target).onOpenAvailable();
                break;
            }
            case 10: {
                ((CameraStateRegistry.OnConfigureAvailableListener) this.target).onConfigureAvailable();
                break;
            }
            case 11: {
                ((Function0) this.target).invoke();
                break;
            }
            case 12: {
                ((CaptureFrameTask) this.target).invoke();
                break;
            }
            case 13: {
                Carousel.a((Carousel) this.target);
                break;
            }
            case 14: {
                // Close failures of type IOException or RuntimeException are logged at WARNING on
                // ClosingFuture's logger and not rethrown; Errors still escape run.
                Closeable closeable = (Closeable) this.target;
                Logger logger = ClosingFuture.a;
                try {
                    closeable.close();
                }
                catch (IOException | RuntimeException throwable) {
                    ClosingFuture.a.log(Level.WARNING, "thrown by close()", throwable);
                }
                break;
            }
            case 15: {
                ((ComponentActivity) this.target).invalidateMenu();
                break;
            }
            case 16: {
                ComponentDialog.a((ComponentDialog) this.target);
                break;
            }
            case 17: {
                CompositingVideoSinkProvider.b((CompositingVideoSinkProvider) this.target);
                break;
            }
            case 18: {
                CustomPrinter.runPending((CustomPrinter) this.target);
                break;
            }
            case 19: {
                DefaultAnalyticsCollector.P((DefaultAnalyticsCollector) this.target);
                break;
            }
            case 20: {
                DefaultAudioSink.c((DefaultAudioSink) this.target);
                break;
            }
            case 21: {
                ((SurfaceOutput) this.target).close();
                break;
            }
            case 22: {
                DefaultSurfaceProcessor.c((DefaultSurfaceProcessor) this.target);
                break;
            }
            case 23: {
                DefaultTimeBar.b((DefaultTimeBar) this.target);
                break;
            }
            case 24: {
                ((DefaultUpgradeStrategy) this.target).resetDownloadState(DownStatus.NONE);
                break;
            }
            case 25: {
                DeferrableSurfaces.b((com.google.common.util.concurrent.j1) this.target);
                break;
            }
            case 26: {
                ((DevInfoView) this.target).refreshInfo();
                break;
            }
            case 27: {
                DualSurfaceProcessor.d((DualSurfaceProcessor) this.target);
                break;
            }
            case 28: {
                DualSurfaceProcessorNode.a((DualSurfaceProcessorNode) this.target);
                break;
            }
            // Reached for any unlisted code, so an unexpected type value makes run cast target to
            // DynamicStickerRenderImpl.
            default: {
                ((DynamicStickerRenderImpl) this.target).notifyStickerSize();
                break;
            }
        }
    }

    /**
     * Arguments arrive as (target, type), the reverse of the field order; nothing is checked here,
     * so a mismatch shows up only when run casts.
     */
    public DispatchRunnable2(Object object, int n) {
        this.type = n;
        this.target = object;
    }
}
