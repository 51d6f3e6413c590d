/*
 * Packs many unrelated two-argument callbacks into one Function2, with the branch chosen by the
 * integer kind given at construction. Invoke casts both arguments to the types that branch expects
 * and returns its result, most often Unit. Branches cover a camera failure retry check, character
 * lookup by index, a one-shot login listener, scheduling a delayed main-thread callback, capture
 * completion handlers and forwarding to coroutine context and weak map helpers. Arguments of other
 * types than a branch expects fail with a ClassCastException, and null numbers fail on unboxing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.yy.udbauth.AuthEvent;
import com.yy.yycampro.baselib.api.login.ILoginService;
import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl;
import com.yy.yycampro.home.impl.camera.AppCameraController;
import com.yy.yycampro.home.main.resourcelibrary.audio.MaterialDataItem;
import com.yy.yycampro.login.main.LoginHandler;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.debug.internal.ConcurrentWeakMap;

public final class DispatchFunction22 implements Function2 {
    /**
     * Selects the branch; the controller constructor always sets 0, the retry check, and does not
     * keep the controller.
     */
    public final int kind;

    public DispatchFunction22(AppCameraController controller) {
        this.kind = 0;
    }

    public DispatchFunction22(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Throwable failure = (Throwable) obj2;
                // Retry is allowed when the first argument is the code -5 or the failure's
                // extracted reason is in the retryable list; a null first argument skips the code
                // test, so (null, failure) depends only on the reason.
                return Boolean.valueOf((obj != null && ((Integer) obj).intValue() == -5) || CollectionsKt.contains(com.yy.yycampro.home.impl.camera.AppCameraController.RETRYABLE_FAILURES, com.yy.yycampro.home.impl.camera.AppCameraController.extractFailureReason(failure)));
            case 1:
                CharSequence charSequence = (CharSequence) obj;
                int charIndex = ((Integer) obj2).intValue();
                // Returns the character at the given index; an index outside the sequence throws
                // from charAt.
                return Character.valueOf(charSequence.charAt(charIndex));
            case 2:
                MaterialDataItem item = (MaterialDataItem) obj;
                int positionWithAd = ((Integer) obj2).intValue();
                return Unit.INSTANCE;
            case 3:
                MaterialDataItem item2 = (MaterialDataItem) obj;
                int index = ((Integer) obj2).intValue();
                return Unit.INSTANCE;
            case 4:
                // Handles one login event, then removes this listener so it receives no later
                // events.
                LoginHandler.AuthEventListener authEventListener = (LoginHandler.AuthEventListener) obj;
                AuthEvent.LoginEvent loginEvent = (AuthEvent.LoginEvent) obj2;
                TextUtils2.logInfo("passSdkThirdPartyLogin registerLoginListener: ", loginEvent.uid, ", ", loginEvent.yyid, "BDPassAdapter");
                LoginHandler.InstanceHolder.getInstance2().removeOnLoginEvent(authEventListener);
                // A uid of "0" counts as a failed login: the login service, if present, gets the
                // error code and description, and the pass adapter then logs out.
                if (loginEvent.uid.equals("0")) {
                    ILoginService iLoginService = (ILoginService) AxisCenter.lookup.getService(ILoginService.class);
                    if (iLoginService != null) {
                        iLoginService.loginFailed(loginEvent.errCode, loginEvent.description);
                    }
                    com.yy.yycampro.login.main.BdPassAdapter.logout2();
                }
                return Unit.INSTANCE;
            case 5:
                long delayMillis = ((Long) obj).longValue();
                Function0 callback = (Function0) obj2;
                // Posts the callback to the main looper after the given delay and returns a
                // ResourceReleaser built from the handler and the posted runnable; if the post is
                // rejected, an error is reported and null is returned, so callers must handle
                // null.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                PostAction post = new PostAction(callback, 3);
                if (mainHandler.postDelayed(post, delayMillis)) {
                    return new ResourceReleaser(0, mainHandler, post);
                }
                ErrorReporter.report("主线程拒绝 Camera2 关闭超时告警");
                return null;
            case 6:
                // Capture trigger and release completions are forwarded unchanged to the capture
                // service's static handlers.
                return CameraCaptureServiceImpl.handleTriggerResult((Unit) obj, (Throwable) obj2);
            case 7:
                return CameraCaptureServiceImpl.handleReleaseResult((Unit) obj, (Throwable) obj2);
            case 8:
                Unit unit3 = (Unit) obj;
                Throwable throwable = (Throwable) obj2;
                FrameObserverOptions frameObserverOptions = BeautyEngineAdapter.FRAME_OBSERVER_CONFIG;
                return Unit.INSTANCE;
            case 9:
                Unit unit4 = (Unit) obj;
                Throwable throwable2 = (Throwable) obj2;
                FrameObserverOptions frameObserverOptions2 = BeautyEngineAdapter.FRAME_OBSERVER_CONFIG;
                return Unit.INSTANCE;
            case 10:
                Unit unit5 = (Unit) obj;
                Throwable throwable3 = (Throwable) obj2;
                int i = CameraModuleService.SUCCESS_CODE;
                return Unit.INSTANCE;
            case 11:
                Void unit6 = (Void) obj;
                Throwable throwable4 = (Throwable) obj2;
                int i2 = CameraModuleService.SUCCESS_CODE;
                return Unit.INSTANCE;
            case 12:
                Unit unit7 = (Unit) obj;
                Throwable throwable5 = (Throwable) obj2;
                int i3 = CameraModuleService.SUCCESS_CODE;
                return Unit.INSTANCE;
            case 13:
                Unit ignored = (Unit) obj;
                Throwable throwable6 = (Throwable) obj2;
                return Unit.INSTANCE;
            case 14:
                Throwable it = (Throwable) obj2;
                return Unit.INSTANCE;
            case 15:
                Unit unit8 = (Unit) obj;
                Throwable bindError = (Throwable) obj2;
                AtomicLong atomicLong = com.yy.yycampro.camera.impl.capture.CameraPreviewBinder.sequenceCounter;
                return Unit.INSTANCE;
            case 16:
                Unit unit9 = (Unit) obj;
                Throwable bindError2 = (Throwable) obj2;
                AtomicLong atomicLong2 = com.yy.yycampro.camera.impl.capture.CameraPreviewBinder.sequenceCounter;
                return Unit.INSTANCE;
            case 17:
                Unit unit10 = (Unit) obj;
                Throwable bindError3 = (Throwable) obj2;
                AtomicLong atomicLong3 = com.yy.yycampro.camera.impl.capture.CameraPreviewBinder.sequenceCounter;
                return Unit.INSTANCE;
            case 18:
                TextEntry entry = (TextEntry) obj;
                int index2 = ((Integer) obj2).intValue();
                io.ktor.http.cio.internals.a aVar = io.ktor.http.cio.internals.c.a_4;
                // Same index lookup as kind 1, but on the entry's text.
                return Character.valueOf(entry.text.charAt(index2));
            case 19:
                // Kinds 19 to 21 forward both arguments unchanged to library static helpers and
                // return their result.
                return CombinedContext.a((String) obj, (CoroutineContext.Element) obj2);
            case 20:
                return ConcurrentWeakMap.a(obj, obj2);
            case 21:
                return ConcurrentWeakMap.b(obj, obj2);
            case 22:
                Pair pair = (Pair) obj;
                int i4 = ((Integer) obj2).intValue();
                int i5 = ConnectionHeader.NONE;
                // Returns the character at the index in the pair's first element, which must be a
                // String.
                return Character.valueOf(((String) pair.getFirst()).charAt(i4));
            case 23:
                // Kinds 23 to 25 pass the context and element straight to coroutine context
                // helpers and return what they build.
                return CoroutineContext.DefaultImpls.a((CoroutineContext) obj, (CoroutineContext.Element) obj2);
            case 24:
                return CoroutineContextKt.c((Boolean) obj, (CoroutineContext.Element) obj2);
            case 25:
                CoroutineContext acc2 = (CoroutineContext) obj;
                CoroutineContext.Element element2 = (CoroutineContext.Element) obj2;
                return CoroutineContextKt.b(acc2, element2);
            case 26:
                Void voidResult = (Void) obj;
                Throwable th = (Throwable) obj2;
                return Unit.INSTANCE;
            case 27:
                Unit unit11 = (Unit) obj;
                Throwable th2 = (Throwable) obj2;
                return Unit.INSTANCE;
            case 28:
                Unit unit12 = (Unit) obj;
                Throwable th3 = (Throwable) obj2;
                return Unit.INSTANCE;
            default:
                Unit unit13 = (Unit) obj;
                // Any kind above 28 returns the Throwable argument itself, which may be null.
                return (Throwable) obj2;
        }
    }
}
