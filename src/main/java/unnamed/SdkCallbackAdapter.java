/*
 * Gathers many unrelated single-method callbacks into one class, so one object can be registered
 * wherever any of them is expected. Only apply and onApplyWindowInsets read kind, which is fixed
 * at construction; the other callbacks behave the same for every kind. The static helpers build a
 * message and throw, letting a caller end a failed check in one call. The rest mostly log, forward
 * their arguments or ask the login service.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.database.SQLException;
import android.text.Editable;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.database.DatabaseIOException;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Function;
import com.hydra.Hydra;
import com.yy.hiidostatis.api.OnStatisListener;
import com.yy.sdk.crashreport.anr.ANRDetector;
import com.yy.sec.yyprivacysdk.callback.IPrvCallback;
import com.yy.yycampro.baselib.api.login.ILoginService;
import com.yy.yycampro.home.main.SplashActivity;
import com.yy.yycampro.person.main.person.ScanLoginActivity;
import com.yy.yycampro.person.main.person.ScanLoginResultActivity;

import java.io.InvalidObjectException;
import java.util.Map;

import tv.athena.klog.api.KLog;

public final class SdkCallbackAdapter implements OnApplyWindowInsetsListener, HydraStateListener, IPrvCallback, OnStatisListener, ANRDetector.ANRListener, ListenerSet.Event, TextInputLayout.LengthCounter, Function, StatReportListener {
    /**
     * 18 selects the TrackGroup mapping in apply, and 1, 2 and 10 to 15 select padding layouts;
     * any other value takes the default branch of each switch.
     */
    public final int kind;

    public SdkCallbackAdapter(int i) {
        this.kind = i;
    }

    // Shared throw helpers keep the calling code small.
    public static void throwIllegalArgumentWithNumber(int i, Object obj, Object obj2, String str) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(obj).append(obj2).append(i);
        String string = sb.toString();
        throw new IllegalArgumentException(string.toString());
    }

    /**
     * Joins the three string forms in order; a null argument appears as "null".
     */
    public static void throwIllegalArgumentOf(Object obj, Object obj2, Object obj3) {
        throw new IllegalArgumentException(new StringBuilder().append(obj).append(obj2).append(obj3).toString());
    }

    /**
     * Wraps the unchecked SQLException as the cause, so callers must handle the checked
     * DatabaseIOException.
     */
    public static void throwDatabaseIO(SQLException e) throws DatabaseIOException {
        throw new DatabaseIOException(e);
    }

    /**
     * The caller's builder already holds the description of the value; with "size 2" and obj 5 the
     * message reads "size 2 is less than minimum 5.".
     */
    public static void throwLessThanMinimum(StringBuilder sb, Object obj) {
        sb.append(" is less than minimum ").append(obj).append('.');
        String string = sb.toString();
        throw new IllegalArgumentException(string);
    }

    /**
     * obj must be non-null, since its toString becomes the message.
     */
    public static void throwIllegalState(Object obj) {
        throw new IllegalStateException(obj.toString());
    }

    public static void throwRuntime(String str, Throwable th) {
        throw new RuntimeException(str, th);
    }

    /**
     * str comes before obj in the message, the reverse of parameter order: (x, "failed: ", t)
     * gives "failed: x".
     */
    public static void throwRuntime(Object obj, String str, Throwable th) {
        throw new RuntimeException(str + obj, th);
    }

    /**
     * For (4, "bad count ") the message is "bad count 4.".
     */
    public static void throwInvalidObject(int i, String str) throws InvalidObjectException {
        throw new InvalidObjectException(str + i + '.');
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    /**
     * Same message shape as throwIllegalStatePrefixed below: str, then obj and obj2 with no
     * separator.
     */
    public static void throwIllegalArgumentPrefixed(String str, Object obj, Object obj2) {
        String string = str + obj + obj2;
        throw new IllegalArgumentException(string);
    }

    public static void throwIllegalStatePrefixed(String str, Object obj, Object obj2) {
        String string = str + obj + obj2;
        throw new IllegalStateException(string.toString());
    }

    @Override // com.google.android.material.textfield.TextInputLayout.LengthCounter
    public int countLength(Editable editable) {
        // A null Editable counts as length 0 rather than failing.
        if (editable != null) {
            return editable.length();
        }
        return 0;
    }

    @Override // com.google.common.base.Function
    public Object apply(Object obj) {
        // Kind 18 expects a TrackGroup and gives its track type; every other kind casts the input
        // to a Map and gives its key iterator, so the wrong kind fails with a ClassCastException.
        switch (this.kind) {
            case 18:
                return ((TrackGroup) obj).type;
            default:
                return ((Map) obj).keySet().iterator();
        }
    }

    @Override
    public void onReport(int level, String time, long tid, String log) {
        // All four report values are passed on unchanged, into the engine log stream.
        UltronLogCallback callback = UltronLog.getCallback();
        if (callback != null) {
            callback.onLog(level, time, tid, log);
        }
    }

    @Override
    public void onStateChanged(Hydra.State state) {
        KLog.i("SdkInitUtils", "hydra change " + state);
    }

    @Override // com.yy.sec.yyprivacysdk.callback.IPrvCallback
    public void onAuthRes(IPrvCallback.AuthType authType, String str, Activity activity) {
        // authType is null-checked before taking its name, so a null type is logged instead of
        // throwing.
        TextUtils2.logConcat("authType: ", authType != null ? authType.name() : null, ", data:", str, "SdkInitUtils");
    }

    @Override
    public long getCurrentUid() {
        ILoginService iLoginService = ServiceAccessor.getLoginService();
        // With no login service available, the uid falls back to 0, meaning no user.
        if (iLoginService != null) {
            return iLoginService.getUid();
        }
        return 0L;
    }

    /**
     * ListenerSet calls this once for each registered listener, and each one is cast to
     * Player.Listener, so every listener in that set must be one.
     */
    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        ((Player.Listener) obj).onRenderedFirstFrame();
    }

    @Override // com.yy.sdk.crashreport.anr.ANRDetector.ANRListener
    public void onANRDetected(ActivityManager.ProcessErrorStateInfo processErrorStateInfo) {
        KLog.e("SdkInitUtils", "initCrashReport: onANRDetected start: " + processErrorStateInfo);
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // Every case reads system-bar plus display-cutout insets and turns them into view padding,
        // returning the insets unconsumed; cases differ only in which edges get the inset and
        // which are set to 0.
        switch (this.kind) {
            case 15:
                Insets insets = windowInsetsCompat.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsetsCompat) | WindowInsetsCompat.Type.displayCutout());
                insets.getClass();
                view.setPadding(insets.left, 0, insets.right, insets.bottom);
                return windowInsetsCompat;
            // Cases 1 and 2 pad all four edges.
            case 1:
                Insets insets2 = windowInsetsCompat.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsetsCompat) | WindowInsetsCompat.Type.displayCutout());
                insets2.getClass();
                view.setPadding(insets2.left, insets2.top, insets2.right, insets2.bottom);
                return windowInsetsCompat;
            case 2:
                Insets insets3 = windowInsetsCompat.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsetsCompat) | WindowInsetsCompat.Type.displayCutout());
                insets3.getClass();
                view.setPadding(insets3.left, insets3.top, insets3.right, insets3.bottom);
                return windowInsetsCompat;
            // Padding is cleared on every edge, so the view ignores the insets and draws edge to
            // edge.
            case 10:
                int i3 = SplashActivity.INITIAL;
                windowInsetsCompat.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsetsCompat) | WindowInsetsCompat.Type.displayCutout()).getClass();
                view.setPadding(0, 0, 0, 0);
                return windowInsetsCompat;
            // Cases 11, 12 and 14 pad left, top and right and leave the bottom at 0.
            case 11:
                Insets insets4 = windowInsetsCompat.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsetsCompat) | WindowInsetsCompat.Type.displayCutout());
                insets4.getClass();
                view.setPadding(insets4.left, insets4.top, insets4.right, 0);
                return windowInsetsCompat;
            case 12:
                Insets insets5 = windowInsetsCompat.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsetsCompat) | WindowInsetsCompat.Type.displayCutout());
                insets5.getClass();
                view.setPadding(insets5.left, insets5.top, insets5.right, 0);
                return windowInsetsCompat;
            // Cases 13, 15 and the default pad left, right and bottom and leave the top at 0.
            case 13:
                Insets insets6 = windowInsetsCompat.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsetsCompat) | WindowInsetsCompat.Type.displayCutout());
                insets6.getClass();
                view.setPadding(insets6.left, 0, insets6.right, insets6.bottom);
                return windowInsetsCompat;
            case 14:
                Insets insets7 = windowInsetsCompat.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsetsCompat) | WindowInsetsCompat.Type.displayCutout());
                insets7.getClass();
                view.setPadding(insets7.left, insets7.top, insets7.right, 0);
                return windowInsetsCompat;
            default:
                Insets insets8 = windowInsetsCompat.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsetsCompat) | WindowInsetsCompat.Type.displayCutout());
                insets8.getClass();
                view.setPadding(insets8.left, 0, insets8.right, insets8.bottom);
                return windowInsetsCompat;
        }
    }
}
