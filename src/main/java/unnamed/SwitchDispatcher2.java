/*
 * Implements several single-method callbacks in one class. kind is fixed at construction and picks
 * the branch taken by onApplyWindowInsets and onOFPStep. The static throw helpers build messages
 * by plain concatenation;
 * although declared void, they never return normally.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.orangefilterpub.OrangeFilter;
import com.yy.yycampro.person.main.person.LanguageChangeActivity;

import java.util.NoSuchElementException;

import kotlin.NoWhenBranchMatchedException;

public final class SwitchDispatcher2 implements OnApplyWindowInsetsListener, OrangeFilter.OFP_StepCallback {

    /**
     * Branch selector; a value that no case lists takes each method's default path.
     */
    public final int kind;

    /**
     * Always throws and never returns.
     */
    public static void throwNoWhenBranchMatched() {
        throw new NoWhenBranchMatchedException();
    }

    /**
     * The message is prefix, then after, then idx; (5, "len=", "/") gives "len=/5".
     */
    public static void throwIllegalArgumentWithIndex(int idx, Object prefix, Object after) {
        throw new IllegalArgumentException("" + prefix + after + idx);
    }

    /**
     * prefix comes first in the message even though it is the second argument; (x, "bad ") gives
     * "bad x".
     */
    public static void throwIllegalStateWithMessage(Object tag, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(tag).toString().toString());
    }

    /**
     * Parts are appended in argument order with no separators; ("size ", 3, 4) gives "size 34".
     */
    public static void throwIllegalArgumentWithParts(String message, Object firstNumber, Object secondNumber) {
        throw new IllegalArgumentException(new StringBuilder(message).append(firstNumber).append(secondNumber).toString());
    }

    /**
     * Same as the two-number form with a third part; ("r", 1, "-", 2) gives "r1-2".
     */
    public static void throwIllegalStateWithParts(String message, Object firstNumber, Object secondNumber, Object thirdNumber) {
        throw new IllegalStateException(new StringBuilder(message).append(firstNumber).append(secondNumber).append(thirdNumber).toString());
    }

    /**
     * Keeps the cause, so the original stack trace stays attached.
     */
    public static void throwIllegalStateWithCause(String message, Throwable cause) {
        throw new IllegalStateException(message, cause);
    }

    /**
     * Appends to the caller's builder, so that builder is modified before the throw.
     */
    public static void throwIllegalArgumentFromBuilder(StringBuilder builder, Object suffix, Object appended) {
        builder.append(suffix);
        builder.append(appended);
        throw new IllegalArgumentException(builder.toString().toString());
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    /**
     * Same layout as throwIllegalStateWithMessage: prefix first, then value.
     */
    public static void throwIllegalStateFromPrefix(Object value, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value).toString().toString());
    }

    /**
     * Concatenates number, dash and value in that order with no added separator.
     */
    public static void throwIllegalStateFromTwo(String number, Object dash, Object value) {
        throw new IllegalStateException(new StringBuilder(number).append(dash).append(value).toString());
    }


    /**
     * The message reverses the argument order, value first and then prefix; ("A", "B") gives "BA".
     */
    public static void throwIllegalArgumentWithPrefix(Object prefix, String value) {
        throw new IllegalArgumentException(new StringBuilder(value).append(prefix).toString().toString());
    }

    public SwitchDispatcher2(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // Every branch asks for the system-bar types from TextUtils2, combined with the display
        // cutout, and returns the insets unchanged; the branches differ only in which sides take
        // padding.
        switch (kind) {
            case 0:
                {
                    Insets insets = windowInsets.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsets) | WindowInsetsCompat.Type.displayCutout());
                    // Throws NullPointerException if getInsets returned null, before any padding
                    // changes.
                    insets.getClass();
                    // Kinds 0, 1 and 19 pad all four sides, replacing padding set in layout;
                    // insets 0, 80, 0, 48 become exactly that padding.
                    view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                    return windowInsets;
                }
            case 1:
                {
                    int langIndex = LanguageChangeActivity.LANG_DEFAULT_INDEX;
                    Insets insets = windowInsets.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsets) | WindowInsetsCompat.Type.displayCutout());
                    insets.getClass();
                    view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                    return windowInsets;
                }
            case 8:
                {
                    Insets insets = windowInsets.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsets) | WindowInsetsCompat.Type.displayCutout());
                    insets.getClass();
                    // Left and right padding are forced to 0, so insets on those edges are
                    // ignored.
                    view.setPadding(0, insets.top, 0, insets.bottom);
                    return windowInsets;
                }
            case 19:
                {
                    Insets insets = windowInsets.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsets) | WindowInsetsCompat.Type.displayCutout());
                    insets.getClass();
                    view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                    return windowInsets;
                }
            case 20:
                {
                    Insets insets = windowInsets.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsets) | WindowInsetsCompat.Type.displayCutout());
                    insets.getClass();
                    // Bottom padding becomes 0 whatever the insets say; kind 24 does the same.
                    view.setPadding(insets.left, insets.top, insets.right, 0);
                    return windowInsets;
                }
            case 21:
                {
                    Insets insets = windowInsets.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsets) | WindowInsetsCompat.Type.displayCutout());
                    insets.getClass();
                    // Top padding becomes 0 while the bottom follows the insets.
                    view.setPadding(insets.left, 0, insets.right, insets.bottom);
                    return windowInsets;
                }
            case 24:
                {
                    Insets insets = windowInsets.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsets) | WindowInsetsCompat.Type.displayCutout());
                    insets.getClass();
                    view.setPadding(insets.left, insets.top, insets.right, 0);
                    return windowInsets;
                }
            default:
                {
                    Insets insets = windowInsets.getInsets(TextUtils2.getSystemBarsInsets(view, windowInsets) | WindowInsetsCompat.Type.displayCutout());
                    insets.getClass();
                    // Keeps the view's current left, top and right padding and sets only the
                    // bottom, so layout padding on those three sides survives.
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), insets.bottom);
                    return windowInsets;
                }
        }
    }

    @Override
    public void onOFPStep(OrangeFilter.OFP_Context ctx, int p1, long p2) {
        // kind 26 uses the player tag and any other kind the video tag; the message is built from
        // p1, p2 and ctx.
        switch (kind) {
            case 26:
                Logs.i("OfpPlayerEffectEngine", "onOFPStep: p1=" + p1 + ", p2=" + p2 + ", ctx=" + ctx);
                break;
            default:
                Logs.i("OfpVideoEffectEngine", "onOFPStep: p1=" + p1 + ", p2=" + p2 + ", ctx=" + ctx);
                break;

        }
    }
}
