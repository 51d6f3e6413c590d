/*
 * Packs many small callback roles into one class: the int kind picks which branch a shared
 * interface method runs, while methods that do not switch on it behave the same for every
 * instance. apply, logError and onApplyWindowInsets switch on kind, and any kind without a case
 * takes the default branch. The static helpers build a message from a prefix and values and always throw.
 * Two of them go through sneakyThrow, so a checked IOException or FileNotFoundException leaves a
 * method that declares no throws clause.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.Label;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import com.yy.yycampro.egl.core.GlLogLevel;
import com.yy.yycampro.egl.core.GlLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.NoSuchElementException;

import kotlin.KotlinNothingValueException;
import kotlin.TypeCastException;
import kotlin.jvm.functions.Function0;

import org.chromium.base.FileUtils;
import org.chromium.base.Function;

import tv.athena.klog.api.KLog;

public final class SwitchDispatcher implements OnApplyWindowInsetsListener, com.google.common.base.Function, Function,
        LogSink, GlLogger {
    /**
     * Fixed at construction; because a value with no case falls to default, every kind behaves
     * differently only in the branches written for it.
     */
    public final int kind;

    public SwitchDispatcher(int i) {
        this.kind = i;
    }

    public static void throwNothingValue() {
        throw new KotlinNothingValueException();
    }

    public static void throwIllegalArgumentSentence(int value, String prefix) {
        // The message is prefix, value, then a period: prefix "size " and value 5 give "size 5.".
        String message = new StringBuilder(prefix).append(value).append('.').toString();
        throw new IllegalArgumentException(message.toString());
    }

    public static void throwRuntimeWithValue(Object value, String prefix) {
        throw new RuntimeException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwIoException(String message) {
        // sneakyThrow never returns, so the throw here is only there to satisfy the compiler, and
        // the IOException escapes unchecked.
        throw sneakyThrow(new IOException(message));
    }

    public static void throwIllegalArgumentFloat(String prefix, float value) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwIllegalArgumentOfFour(String prefix, Object first, Object second, Object third, Object fourth) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).append(third).append(fourth).toString());
    }

    public static void throwIllegalArgumentOfFive(String prefix, Object first, Object second, Object third, Object fourth, Object fifth) {
        String message = new StringBuilder(prefix).append(first).append(second).append(third).append(fourth).append(fifth).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * The caller's builder is appended to, so its contents have changed when the exception is
     * thrown.
     */
    public static void throwIllegalState(StringBuilder builder, Object first, Object second, Object third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        String message = builder.toString();
        throw new IllegalStateException(message);
    }

    public static void throwRuntime(Throwable cause) {
        throw new RuntimeException(cause);
    }

    public static void throwIllegalArgumentInt(int value, String prefix) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * Unlike throwIoException, this one declares IOException, so callers must handle or declare
     * it.
     */
    public static void throwIoExceptionWithValue(Object value, String prefix) throws IOException {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IOException(message);
    }

    public static void throwNoSuchElement(String message) {
        throw new NoSuchElementException(message);
    }

    public static void throwAssertion(Object value, String prefix) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new AssertionError(message);
    }

    public static void throwTypeCast(String message) {
        throw new TypeCastException(message);
    }

    public static void throwFileNotFound(Object value, String prefix) {
        throw sneakyThrow(new FileNotFoundException(new StringBuilder(prefix).append(value).toString()));
    }

    /**
     * All GL log output is discarded whatever kind is.
     */
    @Override
    public void log(GlLogLevel logLevel, String message, Throwable throwable, Function0 messageSupplier) {
    }

    @Override
    public Object apply(Object obj) {
        // Each branch casts obj to a different type, so a kind paired with the wrong input throws
        // ClassCastException; 10 turns a Bundle into a Label and 11 does the reverse, and any
        // other kind returns the iterator of an Iterable.
        switch (this.kind) {
            case 6:
                return new DefaultAnalyticsCollector((Clock) obj);
            case 9:
                return FileUtils.a((String) obj);
            case 10:
                return Label.fromBundle((Bundle) obj);
            case 11:
                return ((Label) obj).toBundle();
            default:
                return ((Iterable) obj).iterator();
        }
    }

    @Override
    public void logError(String tag, String message, Throwable throwable) {
        // Only kind 14 logs: info when there is no throwable, error with the throwable otherwise;
        // every other kind drops the message.
        switch (this.kind) {
            case 14:
                if (throwable == null) {
                    KLog.i(tag, message);
                } else {
                    KLog.e(tag, message, throwable, new Object[0]);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        switch (this.kind) {
            case 2:
                // Kind 2 pads the left, right and bottom by the combined system bar and cutout
                // insets and leaves the top padding at 0.
                Insets insets = windowInsetsCompat.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsetsCompat) | WindowInsetsCompat.Type.displayCutout());
                view.setPadding(insets.left, 0, insets.right, insets.bottom);
                // Returning the insets unconsumed lets them still reach child views.
                return windowInsetsCompat;
            case 8:
                Insets insets2 = windowInsetsCompat.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsetsCompat) | WindowInsetsCompat.Type.displayCutout());
                // Kind 8 pads only the top and bottom, leaving horizontal padding at 0.
                view.setPadding(0, insets2.top, 0, insets2.bottom);
                return windowInsetsCompat;
            default:
                Insets insets3 = windowInsetsCompat.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsetsCompat) | WindowInsetsCompat.Type.displayCutout());
                KLog.i("HomeActivity", "systemBars: " + insets3);
                // The default pads all four sides.
                view.setPadding(insets3.left, insets3.top, insets3.right, insets3.bottom);
                return windowInsetsCompat;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so any Throwable is thrown as-is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
