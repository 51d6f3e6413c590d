/*
 * A single Function1 implementation that serves many unrelated callbacks, choosing its behaviour
 * by the index fixed at construction. invoke casts its one argument to the type the selected case
 * expects. Some cases return a computed value; others apply a side effect, such as writing
 * preferences or adjusting window layout parameters, and return Unit.INSTANCE. An argument of the wrong type for the chosen index fails with ClassCastException
 * at the cast.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.WindowManager;

import com.yy.yycampro.home.impl.platformauth.MultiPushStreamService;
import com.yy.yycampro.home.main.ui.bottom.VideoFPS;
import com.yy.yycampro.home.main.ui.bottom.VideoResolution;

import java.util.Iterator;
import java.util.concurrent.CompletableFuture;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tv.athena.klog.api.KLog;

public final class LambdaDispatcher implements Function1 {
    /**
     * Selects the branch in invoke; a value without its own case returns Unit.
     */
    public final int arrayLengthFuncIndex;

    public LambdaDispatcher(int arrayLengthFuncIndex) {
        this.arrayLengthFuncIndex = arrayLengthFuncIndex;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.arrayLengthFuncIndex) {
            case 4: {
                // True only when the future finished normally. A cancelled future also counts as
                // completed exceptionally, so it yields false.
                CompletableFuture future = (CompletableFuture) value;
                return future.isDone() && !future.isCompletedExceptionally();
            }
            case 5: {
                // Applies the same finished-normally test to the future in the pair's second slot.
                Pair pair = (Pair) value;
                return ((CompletableFuture) pair.getSecond()).isDone()
                        && !((CompletableFuture) pair.getSecond()).isCompletedExceptionally();
            }
            case 6: {
                Unit unit = (Unit) value;
                return Unit.INSTANCE;
            }
            case 7: {
                Void unused = (Void) value;
                return Unit.INSTANCE;
            }
            case 8: {
                Unit unit = (Unit) value;
                return Unit.INSTANCE;
            }
            case 9: {
                // Stores the camera facing under SP_CAMERA_IS_FRONT; nothing is written if the
                // store is null.
                boolean isFront = (Boolean) value;
                PreferenceStore store = CommonPrefs.getInstance();
                if (store != null) {
                    store.putBoolean("SP_CAMERA_IS_FRONT", isFront);
                }
                return Unit.INSTANCE;
            }
            case 10: {
                boolean isBackground = (Boolean) value;
                return Unit.INSTANCE;
            }
            case 11: {
                CameraCaptureFormat format = (CameraCaptureFormat) value;
                // Match the resolution in either orientation
                VideoResolution resolution = null;
                // Takes the first resolution whose width and height match the format either way
                // round. For example, an entry with w 1920 and h 1080 would match a format of
                // width 1080 and height 1920.
                Iterator<VideoResolution> resolutions = VideoResolution.getEntries().iterator();
                while (resolutions.hasNext()) {
                    VideoResolution candidate = resolutions.next();
                    if (candidate.getW() == format.getWidth() && candidate.getH() == format.getHeight()
                            || candidate.getW() == format.getHeight() && candidate.getH() == format.getWidth()) {
                        resolution = candidate;
                        break;
                    }
                }
                VideoFPS fps = null;
                Iterator<VideoFPS> rates = VideoFPS.getEntries().iterator();
                while (rates.hasNext()) {
                    VideoFPS candidate = rates.next();
                    if (candidate.getValue() == format.getFps()) {
                        fps = candidate;
                        break;
                    }
                }
                // Writes both settings only when a resolution and a frame rate both matched, so a
                // partial match saves nothing. Each value is stored as the integer from
                // getValue().
                if (resolution != null && fps != null) {
                    CommonPrefs store = CommonPrefs.getInstance();
                    if (store != null) {
                        store.putInt("SP_VIDEO_RESOLUTION", resolution.getValue());
                        store.putInt("SP_VIDEO_FPS", fps.getValue());
                    }
                }
                return Unit.INSTANCE;
            }
            case 12: {
                Bitmap bitmap = (Bitmap) value;
                // Recycles the bitmap, so it must not be drawn or read after this callback.
                bitmap.recycle();
                return Unit.INSTANCE;
            }
            case 13:
                // Returns the argument unchanged, typed as Integer.
                return (Integer) value;
            case 15: {
                boolean success = (Boolean) value;
                // Cases 15 and 17 write the same log label; case 16 differs only in its label.
                LogUtil.v("Baidu Login onClick ", "LoginActivity", success);
                return Unit.INSTANCE;
            }
            case 16: {
                boolean success = (Boolean) value;
                LogUtil.v("oneKeyLogin ", "LoginActivity", success);
                return Unit.INSTANCE;
            }
            case 17: {
                boolean success = (Boolean) value;
                LogUtil.v("Baidu Login onClick ", "LoginActivity", success);
                return Unit.INSTANCE;
            }
            case 18: {
                Unit unit = (Unit) value;
                return Unit.INSTANCE;
            }
            case 19: {
                Unit unit = (Unit) value;
                return Unit.INSTANCE;
            }
            case 20: {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) value;
                return Unit.INSTANCE;
            }
            case 21: {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) value;
                return Unit.INSTANCE;
            }
            case 22:
                // Delegates to MultiPushStreamService.describeTarget and returns its result.
                return MultiPushStreamService.describeTarget((StreamTarget) value);
            case 23: {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) value;
                // Sets how strongly the content behind the window is dimmed, on the 0 to 1 scale
                // of dimAmount.
                params.dimAmount = 0.6f;
                return Unit.INSTANCE;
            }
            case 24: {
                Throwable err = (Throwable) value;
                // Logs the throwable as a warning under the NewRtmpCloudLauncher tag and returns
                // without rethrowing it.
                KLog.w("NewRtmpCloudLauncher", "云端收尾异常；本地owner照常释放", new Object[]{err});
                return Unit.INSTANCE;
            }
            case 25: {
                String script = (String) value;
                return Unit.INSTANCE;
            }
            case 26: {
                Byte with = (Byte) value;
                with.byteValue();
                // Formats the byte as two lowercase hex digits: 5 gives "05" and 16 gives "10". A
                // negative byte such as -1 gives "ff", because %x prints a Byte as its unsigned
                // value.
                return String.format("%02x", new Object[]{with});
            }
            case 27: {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) value;
                // Assigns a window animation style resource id to the layout parameters.
                params.windowAnimations = 2131951631;
                return Unit.INSTANCE;
            }
            default:
                return Unit.INSTANCE;
        }
    }
}
