/*
 * A window insets listener and pay token callback, with the constructor's int mode choosing the
 * behaviour. onApplyWindowInsets pads the view with the combined system-bar and display-cutout
 * insets on the sides that mode selects. It returns the insets unchanged. onUpdateToken hands the
 * pay SDK the login web token. The static helpers build a message and always throw, so callers can
 * treat a call to one as the end of their path.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.yy.mobile.framework.revenuesdk.baseapi.IToken;
import com.yy.yycampro.baselib.utils.pay.PaySdkManager;

import java.util.NoSuchElementException;

public final class PaddingInsetsListener
        implements OnApplyWindowInsetsListener, IToken {
    /**
     * Set once at construction and read by onApplyWindowInsets and onUpdateToken; any value
     * those switches do not list goes to their default branch.
     */
    public final int mode;

    public PaddingInsetsListener(int mode) {
        this.mode = mode;
    }

    /**
     * Never returns normally; for example, maximum 3 and minimum 5 give "Cannot coerce value to an
     * empty range: maximum 3 is less than minimum 5."
     */
    public static void throwEmptyCoerceRange(int maximum, int minimum) {
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum
                + " is less than minimum " + minimum + ".");
    }

    /**
     * The message is prefix, count, " parts: ", parts, " in ", input; for example, "Expected ", 3,
     * [a, b] and "a,b" give "Expected 3 parts: [a, b] in a,b".
     */
    public static void throwPartsCountMismatch(int count, Object parts, Object input, String prefix) {
        String message = new StringBuilder(prefix).append(count).append((Object) " parts: ").append(parts)
                .append((Object) " in ").append(input).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * The value is appended in decimal straight after the prefix, with no separator added.
     */
    public static void throwIllegalStateForInt(int value, String prefix) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IllegalStateException(message.toString());
    }

    /**
     * Plain string concatenation, so a null argument appears as "null"; the cause is kept on the
     * thrown exception.
     */
    public static void throwIllegalStateWithCause(Object first, Object second, Object third, Throwable cause) {
        String message = "" + first + second + third;
        throw new IllegalStateException(message, cause);
    }

    public static void throwIllegalStateForValue(Object value, String prefix) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IllegalStateException(message);
    }

    /**
     * The float uses StringBuilder's float formatting, so 2 prints as "2.0".
     */
    public static void throwIllegalArgumentForFloat(String prefix, float value, Object suffix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).append(suffix).toString());
    }

    public static void throwNoSuchElement(String prefix, Object first, Object second) {
        throw new NoSuchElementException(new StringBuilder(prefix).append(first).append(second).toString());
    }

    public static void throwIllegalArgumentForParts(String prefix, Object first, Object second, Object third, Object fourth) {
        String message = new StringBuilder(prefix).append(first).append(second).append(third).append(fourth).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * Mutates the caller's builder by appending the index before building the message, so the
     * builder should already hold the prefix.
     */
    public static void throwIndexOutOfBounds(StringBuilder builder, int index) {
        builder.append(index);
        String message = builder.toString();
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * A period is always appended after the value to close the sentence.
     */
    public static void throwIllegalArgumentWithPeriod(Object value, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).append('.').toString());
    }

    public static void throwIllegalStateForPair(String prefix, Object first, Object second) {
        String message = new StringBuilder(prefix).append(first).append(second).toString();
        throw new IllegalStateException(message.toString());
    }

    /**
     * Throws an Error rather than an Exception, so a catch of Exception will not stop it.
     */
    public static void throwAssertion(Object value, String prefix) {
        throw new AssertionError(new StringBuilder(prefix).append(value).toString());
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        switch (mode) {
            case 0: {
                // Mode 0 pads only the left and top.
                Insets combined = insets.getInsets(TextUtils2.getSystemBarsInsets(v, insets) | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(combined.left, combined.top, 0, 0);
                return insets;
            }
            case 1: {
                Insets combined = insets.getInsets(TextUtils2.getSystemBarsInsets(v, insets) | WindowInsetsCompat.Type.displayCutout());
                // Mode 1 pads only the bottom, e.g. for a navigation bar.
                v.setPadding(0, 0, 0, combined.bottom);
                return insets;
            }
            case 5: {
                Insets combined = insets.getInsets(TextUtils2.getSystemBarsInsets(v, insets) | WindowInsetsCompat.Type.displayCutout());
                // Modes 5 and 7 pad left, top and right and leave the bottom at 0, the same as the
                // default branch.
                v.setPadding(combined.left, combined.top, combined.right, 0);
                return insets;
            }
            case 6: {
                Insets combined = insets.getInsets(TextUtils2.getSystemBarsInsets(v, insets) | WindowInsetsCompat.Type.displayCutout());
                // Modes 6, 8 and 9 pad left, right and bottom and leave the top at 0.
                v.setPadding(combined.left, 0, combined.right, combined.bottom);
                return insets;
            }
            case 7: {
                Insets combined = insets.getInsets(TextUtils2.getSystemBarsInsets(v, insets) | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(combined.left, combined.top, combined.right, 0);
                return insets;
            }
            case 8: {
                Insets combined = insets.getInsets(TextUtils2.getSystemBarsInsets(v, insets) | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(combined.left, 0, combined.right, combined.bottom);
                return insets;
            }
            case 9: {
                Insets combined = insets.getInsets(TextUtils2.getSystemBarsInsets(v, insets) | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(combined.left, 0, combined.right, combined.bottom);
                return insets;
            }
            case 10: {
                // Mode 10 pads all four sides.
                Insets combined = insets.getInsets(TextUtils2.getSystemBarsInsets(v, insets) | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(combined.left, combined.top, combined.right, combined.bottom);
                return insets;
            }
            case 12: {
                Insets combined = insets.getInsets(TextUtils2.getSystemBarsInsets(v, insets) | WindowInsetsCompat.Type.displayCutout());
                // Mode 12 pads only top and bottom, so the view keeps full width under a side
                // cutout.
                v.setPadding(0, combined.top, 0, combined.bottom);
                return insets;
            }
            default: {
                Insets combined = insets.getInsets(TextUtils2.getSystemBarsInsets(v, insets) | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(combined.left, combined.top, combined.right, 0);
                return insets;
            }
        }
    }

    @Override
    public String onUpdateToken() {
        switch (mode) {
            case 2:
                return PaySdkManager.getLoginWebToken();
            default:
                return PaySdkManager.getLoginWebToken();
        }
    }
}
