/*
 * A shared window insets listener whose kind field picks which sides are padded. Its static
 * helpers each build a message and throw; all are declared void but never return normally.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import java.io.EOFException;
import java.util.ConcurrentModificationException;

public final class MultiListener implements OnApplyWindowInsetsListener {
    /**
     * Selects the branch taken in onApplyWindowInsets; a value with no case falls to the default
     * branch.
     */
    public final int kind;

    public MultiListener(int i) {
        this.kind = i;
    }

    public static void throwAlreadyAttached(Fragment fragment, String str) {
        // The message is str, then the fragment's toString, then a fixed suffix.
        throw new IllegalStateException(str + fragment.toString() + " is already attached to a FragmentManager.");
    }

    public static void throwAssertion(Object obj) {
        throw new AssertionError(obj);
    }

    public static void throwConcurrentModification() {
        throw new ConcurrentModificationException();
    }

    public static void throwEndOfFile() {
        // EOFException is checked, so it goes through sneakyThrow to avoid a throws clause; the
        // outer throw is never reached.
        throw sneakyThrow(new EOFException());
    }

    public static void throwIllegalArgument(String str) {
        throw new IllegalArgumentException(str);
    }

    public static void throwIllegalArgumentAppend(StringBuilder builder, int number) {
        // The caller's builder is changed in place, so it keeps the appended number.
        builder.append(number);
        String str = builder.toString();
        throw new IllegalArgumentException(str.toString());
    }

    public static void throwIllegalArgumentObject(Object object) {
        // If object is null, a NullPointerException is thrown instead.
        throw new IllegalArgumentException(object.toString());
    }

    public static void throwIllegalArgumentWithArgs(String str, Object obj, Object obj2, Object obj3, int i) {
        // The int is appended as a character, not as a number: 65 adds 'A'.
        throw new IllegalArgumentException(str + obj + obj2 + obj3 + ((char) i));
    }

    public static void throwIllegalArgumentWithChar(int number, String str) {
        throw new IllegalArgumentException(str + ((char) number));
    }

    public static void throwIllegalArgumentWithValue(Object obj, String str) {
        String message = str + obj;
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalState(String str) {
        throw new IllegalStateException(str);
    }

    public static void throwIllegalStateAppend(StringBuilder builder, int obj) {
        builder.append(obj);
        String str = builder.toString();
        throw new IllegalStateException(str.toString());
    }

    public static void throwIllegalStateWithArgs(String str, Object obj, Object obj2, Object obj3, Object obj4) {
        String message = str + obj + obj2 + obj3 + obj4;
        throw new IllegalStateException(message);
    }

    public static void throwIllegalStateWithFloats(String str, Object obj, float number, float number2) {
        // The message order is str, the first float, obj, the second float, then ')'.
        throw new IllegalStateException(str + number + obj + number2 + ")");
    }

    public static void throwIllegalStateWithInt(int number, String str) {
        String message = str + number;
        throw new IllegalStateException(message);
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        switch (this.kind) {
            case 5: {
                // Kinds 5, 6, 13, 14 and 15 combine the system bar types with
                // the display cutout.
                Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                // Kind 5 replaces all padding with the insets on every side.
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsetsCompat;
            }
            case 6: {
                Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                // Kind 6 pads only the top and bottom and sets left and right to zero.
                view.setPadding(0, insets.top, 0, insets.bottom);
                return windowInsetsCompat;
            }
            case 13: {
                Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                // Kinds 13 and 14 pad the sides and top but set the bottom padding to 0.
                view.setPadding(insets.left, insets.top, insets.right, 0);
                return windowInsetsCompat;
            }
            case 14: {
                Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                view.setPadding(insets.left, insets.top, insets.right, 0);
                return windowInsetsCompat;
            }
            case 15: {
                // keeps the existing padding and only applies the bottom inset
                Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), insets.bottom);
                return windowInsetsCompat;
            }
            default: {
                // Other kinds use system bars only and ignore the cutout, zeroing every side but
                // the bottom; the getClass calls fail fast on null.
                view.getClass();
                Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                insets.getClass();
                view.setPadding(0, 0, 0, insets.bottom);
                return windowInsetsCompat;
            }
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable leaves unchanged and nothing
        // is ever returned.
        throw (T) thrown;
    }
}
