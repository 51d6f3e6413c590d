/*
 * Single Function1 type whose invoke runs one of many small, unrelated callbacks chosen by
 * caseIndex, which is fixed at construction. The cases convert map entries between String and
 * CaseInsensitiveKey keys, adjust dialog window layout parameters, log beauty-engine events, store
 * the front-camera mirror flag, and format or measure text. Many others just return Unit or their
 * argument. Each case casts its argument to the type it expects, so a wrong type throws
 * ClassCastException.
 */
package unnamed;

import android.view.WindowManager;

import com.yy.yycampro.home.impl.camera.AppCameraController;
import com.yy.yycampro.home.impl.camera.BareCreationException;
import com.yy.yycampro.home.impl.camera.CameraFrameworkSession;
import com.yy.yycampro.home.impl.camera.ThunderCameraRoot;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tv.athena.klog.api.KLog;
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi;

public final class AppCameraControllerCallbacks implements Function1 {
    public final /* synthetic */ int caseIndex;

    public /* synthetic */ AppCameraControllerCallbacks(int index) {
        this.caseIndex = index;
    }

    @Override
    public final Object invoke(Object arg) {
        // Indices 0 to 28 have their own case; any other index, negative ones included, reaches
        // the default case.
        switch (this.caseIndex) {
            case 0: {
                Map.Entry entry = (Map.Entry) arg;
                entry.getClass();
                // Unwraps the CaseInsensitiveKey to its text and keeps the value, giving a
                // String-keyed entry; case 1 does the inverse.
                String text = ((CaseInsensitiveKey) entry.getKey()).text;
                Object value = entry.getValue();
                return new SimpleEntry<>(text, value);
            }

            case 1: {
                Map.Entry entry = (Map.Entry) arg;
                entry.getClass();
                String key = (String) entry.getKey();
                // Rejects a null key with NullPointerException before it is wrapped.
                key.getClass();
                CaseInsensitiveKey caseKey = new CaseInsensitiveKey(key);
                Object value = entry.getValue();
                return new SimpleEntry<>(caseKey, value);
            }

            case 2: {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) arg;
                params.getClass();
                // Sets the window height to 70 percent of the screen height, truncated: a height
                // of 2400 gives 1680, and 2405 gives 1683 rather than 1683.5.
                params.height = (int) (ScreenSize.getScreenHeight() * 0.7);
                return Unit.INSTANCE;
            }

            // Cases 3 to 7 ignore their argument and return Unit; only the cast to Unit is
            // applied.
            case 3: {
                Unit unit = (Unit) arg;
                return Unit.INSTANCE;
            }

            case 4: {
                Unit unit = (Unit) arg;
                return Unit.INSTANCE;
            }

            case 5: {
                Unit unit = (Unit) arg;
                return Unit.INSTANCE;
            }

            case 6: {
                Unit unit = (Unit) arg;
                return Unit.INSTANCE;
            }

            case 7: {
                Unit unit = (Unit) arg;
                return Unit.INSTANCE;
            }

            // Returns the argument itself once it has passed the cast to ControllerEvent.
            case 8:
                return (ControllerEvent) arg;

            case 9: {
                Integer integer = (Integer) arg;
                Set failures = AppCameraController.RETRYABLE_FAILURES;
                // Hands the Integer back unchanged; the static field read has no effect on the
                // result.
                return integer;
            }

            case 10: {
                Throwable error = (Throwable) arg;
                Set failures = AppCameraController.RETRYABLE_FAILURES;
                error.getClass();
                // Logs the failure with its Throwable under the AppCameraController tag and
                // returns Unit, so the error goes no further.
                KLog.e("AppCameraController", "Beauty observer \u6ce8\u518c/\u91cd\u653e\u5931\u8d25", error,
                        new Object[0]);
                return Unit.INSTANCE;
            }

            case 11: {
                boolean enabled = (Boolean) arg;
                Set failures = AppCameraController.RETRYABLE_FAILURES;
                PreferenceStore store = CommonPrefs.getInstance();
                Unit result;
                // With a store available, the mirror flag is saved under
                // SP_FRONT_CAMERA_MIRROR_ENABLED and Unit is returned; otherwise
                // MultiListener.throwIllegalState receives the message and the result stays null.
                if (store != null) {
                    store.putBoolean("SP_FRONT_CAMERA_MIRROR_ENABLED", enabled);
                    result = Unit.INSTANCE;
                } else {
                    MultiListener.throwIllegalState("Front camera mirror preference store unavailable");
                    result = null;
                }

                return result;
            }

            case 12: {
                Void nothing = (Void) arg;
                Set failures = AppCameraController.RETRYABLE_FAILURES;
                return Unit.INSTANCE;
            }

            case 13: {
                Unit unit = (Unit) arg;
                Set failures = AppCameraController.RETRYABLE_FAILURES;
                return Unit.INSTANCE;
            }

            case 14: {
                IAthThunderEngineApi api = (IAthThunderEngineApi) arg;
                Set failures = AppCameraController.RETRYABLE_FAILURES;
                api.getClass();
                // Logs only the simple class name of the engine implementation that became ready.
                KLog.i("AppCameraController", "MODULE Beauty ready=" + api.getClass().getSimpleName());
                return Unit.INSTANCE;
            }

            case 15: {
                ((Boolean) arg).getClass();
                Set failures = AppCameraController.RETRYABLE_FAILURES;
                // Returns -3 whatever the Boolean is; the getClass call only rejects null.
                return -3;
            }

            case 16: {
                XFTSExtractor extractor = (XFTSExtractor) arg;
                int state = BareCameraLifecycle.lifecycleState;
                // Passes the extractor through unchanged; the lifecycle state read does not
                // influence the result.
                return extractor;
            }

            case 17: {
                Unit unit = (Unit) arg;
                AtomicLong counter = ThunderCameraRoot.idCounter;
                return Unit.INSTANCE;
            }

            case 18: {
                Unit unit = (Unit) arg;
                AtomicLong counter = ThunderCameraRoot.idCounter;
                return Unit.INSTANCE;
            }

            case 19: {
                CharSequence sequence = (CharSequence) arg;
                sequence.getClass();
                // Returns the character count as a boxed Integer, for example 5 for "hello".
                return sequence.length();
            }

            case 20: {
                Object[] formatArgs = new Object[1];
                Byte value = (Byte) arg;
                formatArgs[0] = value;
                value.byteValue();
                // Formats one byte as two lowercase hex digits, with negative bytes taken as
                // unsigned: 10 gives "0a" and -1 gives "ff".
                return String.format("%02x", Arrays.copyOf(formatArgs, 1));
            }

            case 21: {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) arg;
                params.getClass();
                // Cases 21 and 22 do the same thing: assign a window animation style resource and
                // leave every other parameter as it was.
                params.windowAnimations = 2131951631;
                return Unit.INSTANCE;
            }

            case 22: {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) arg;
                params.getClass();
                params.windowAnimations = 2131951631;
                return Unit.INSTANCE;
            }

            case 23:
                // Delegates to BareCreationException.ignoreCleanupResult and returns whatever it
                // returns.
                return BareCreationException.ignoreCleanupResult((Unit) arg);

            case 24: {
                Unit unit = (Unit) arg;
                AtomicLong counter = CameraFrameworkSession.frameIdCounter;
                return Unit.INSTANCE;
            }

            case 25: {
                Unit unit = (Unit) arg;
                AtomicLong counter = CameraFrameworkSession.frameIdCounter;
                return Unit.INSTANCE;
            }

            case 26: {
                Unit unit = (Unit) arg;
                AtomicLong counter = CameraFrameworkSession.frameIdCounter;
                return Unit.INSTANCE;
            }

            case 27: {
                Unit unit = (Unit) arg;
                return Unit.INSTANCE;
            }

            case 28: {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) arg;
                params.getClass();
                params.windowAnimations = 2131951628;
                // Besides using a different animation style, a zero dimAmount leaves the area
                // behind the window undimmed.
                params.dimAmount = 0.0F;
                return Unit.INSTANCE;
            }

            default: {
                CharSequence sequence = (CharSequence) arg;
                sequence.getClass();
                // The default case turns any CharSequence into a String; a null argument throws
                // NullPointerException first.
                return sequence.toString();
            }
        }
    }

    /**
     * Accepts the controller but does not store it, so the instance behaves exactly like one built
     * from the index alone.
     */
    public /* synthetic */ AppCameraControllerCallbacks(AppCameraController controller, int index) {
        this.caseIndex = index;
    }
}
