/*
 * Serves callback roles chosen by mode. As an insets listener, it either pads the view for system
 * bars and cutouts or delegates to one of two web dialog fragments' handlers. As the default USB
 * permission requester (UsbPermissionRequester.DEFAULT), it grants every request at once. It also gathers
 * static helpers that each build a message and throw, so callers (the view bindings, mostly) raise
 * a typed exception in one call; none of them returns normally.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.yy.yycampro.baselib.framework.webview.WebViewFullScreenDialogFragment;
import com.yy.yycampro.baselib.framework.webview.WebViewHeightDialogFragment;
import com.yy.yycampro.login.main.YYLoginActivity;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

public final class InsetsApplier implements UsbPermissionRequester, OnApplyWindowInsetsListener {
    /**
     * Picks the insets behaviour: 2 and 3 delegate, and every other value applies the padding
     * itself.
     */
    public final int mode;

    public InsetsApplier(int mode) {
        this.mode = mode;
    }

    public static void throwIllegalState() {
        throw new IllegalStateException();
    }

    /**
     * IOException is checked, so it is passed through rethrowUnchecked and escapes without a
     * throws clause. Callers still receive the IOException itself, not a wrapper.
     */
    public static void throwIoException(Object value, String prefix) {
        try {
            throw new IOException(new StringBuilder(prefix).append(value).toString());
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    public static void throwIllegalArgumentWithCause(Object value, String prefix, Throwable cause) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString(), cause);
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    public static void throwIllegalStateWith(String prefix, Object first, Object second) {
        throw new IllegalStateException(new StringBuilder(prefix).append(first).append(second).toString());
    }

    public static void throwIllegalArgumentWith(String prefix, Object first, Object second, Object third) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).append(third).toString());
    }

    public static void throwIllegalArgumentWithFive(String prefix, Object first, Object second, Object third, Object fourth, Object fifth) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).append(third).append(fourth).append(fifth).toString());
    }

    /**
     * Appends to the caller's builder in place, so the builder keeps the added value even though
     * the method never returns.
     */
    public static void throwBuilderState(StringBuilder builder, Object value) {
        builder.append(value);
        throw new IllegalStateException(builder.toString());
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    // The view bindings report a missing view under these names too.
    public static void fail(String message) {
        throw new NullPointerException(message);
    }

    public static void reportError(String message) {
        throw new NullPointerException(message);
    }

    public static void throwNpe(String message) {
        throw new NullPointerException(message);
    }

    public static void throwNullPointerWith(String prefix, Object first, Object second) {
        throw new NullPointerException(new StringBuilder(prefix).append(first).append(second).toString());
    }

    public static void throwRuntimeBuilder(StringBuilder builder, Object value) {
        builder.append(value);
        throw new RuntimeException(builder.toString());
    }

    public static void throwIllegalArgument(Object value, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwIllegalStateFor(Object value, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value).toString());
    }

    // rethrows any throwable without the caller having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as
        // is. The RuntimeException return type lets callers write throw rethrowUnchecked(th).
        throw (T) th;
    }

    public static void throwAssertion() {
        throw new AssertionError();
    }

    public static void throwRuntimeWith(Object value, String prefix) {
        throw new RuntimeException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwRuntimeWithValue(Object value, String prefix) {
        throwRuntimeWith(value, prefix);
    }

    @Override // unnamed.UsbPermissionRequester
    public CompletableFuture request(VideoUsbPermissionRequest request) {
        // Answers every request with an already completed future holding TRUE, without reading the
        // request.
        CompletableFuture completedFuture = CompletableFuture.completedFuture(Boolean.TRUE);
        completedFuture.getClass();
        return completedFuture;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        switch (this.mode) {
            case 2:
                return WebViewFullScreenDialogFragment.onApplyInsets(view, insetsCompat);
            case 3:
                return WebViewHeightDialogFragment.onApplyInsets(view, insetsCompat);
            default:
                // read only for its side effect of initializing YYLoginActivity
                int initMarker = YYLoginActivity.classInitMarker;
                // Merges the system-bar mask from TextUtils2 with the display cutout type, so each
                // side gets the larger of the two insets. Only top and bottom are applied; left
                // and right padding are set to zero, replacing any earlier padding.
                Insets insets = insetsCompat.getInsets(TextUtils2.getSystemBarsInsets(view, insetsCompat) | WindowInsetsCompat.Type.displayCutout());
                view.setPadding(0, insets.top, 0, insets.bottom);
                // Returns the insets unconsumed, so child views still receive them.
                return insetsCompat;
        }
    }
}
