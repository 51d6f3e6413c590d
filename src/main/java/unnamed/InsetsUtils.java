/*
 * Static view helpers for window insets, keyboard hiding, relative bounds, layout direction and
 * tint mode mapping. applyWindowInsetsPadding is the core. It snapshots the view's padding once
 * and installs a listener that passes that snapshot to an InsetsListener on every insets dispatch.
 * It then requests insets at once if the view is attached, or on its first attach otherwise.
 * setupBottomAppBar reads three boolean styled attributes and routes them into that path through
 * InsetsPaddingListener.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.RestrictTo;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.R;
import com.google.android.material.bottomappbar.BottomAppBar;

@RestrictTo
public class InsetsUtils {
    /** Returns the on-screen bounds of {@code view} relative to {@code reference}. */
    public static Rect getRelativeBounds(View reference, View view) {
        // Both positions are absolute on screen, so their difference is the offset. For example, a
        // 50x40 view at (120, 300) against a reference at (20, 100) gives Rect(100, 200, 150,
        // 240).
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int viewX = viewLocation[0];
        int viewY = viewLocation[1];
        int[] referenceLocation = new int[2];
        reference.getLocationOnScreen(referenceLocation);
        int referenceX = referenceLocation[0];
        int referenceY = referenceLocation[1];
        int left = viewX - referenceX;
        int top = viewY - referenceY;
        int right = view.getWidth() + left;
        int bottom = view.getHeight() + top;
        return new Rect(left, top, right, bottom);
    }

    public static void applyWindowInsetsPadding(View view, final InsetsListener insetsListener) {
        // The padding is captured once, before the listener is installed, so every callback starts
        // from the original padding rather than padding it added earlier. Start and end follow
        // layout direction.
        int paddingStart = ViewCompat.getPaddingStart(view);
        int paddingTop = view.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(view);
        int paddingBottom = view.getPaddingBottom();
        final InsetsPadding initialPadding = new InsetsPadding();
        initialPadding.start = paddingStart;
        initialPadding.top = paddingTop;
        initialPadding.end = paddingEnd;
        initialPadding.bottom = paddingBottom;
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                return insetsListener.onApplyInsets(v, insets, initialPadding);
            }
        });

        // An insets request on an unattached view would have no window to dispatch from, so it is
        // deferred until the view attaches.
        if (ViewCompat.isAttachedToWindow(view)) {
            ViewCompat.requestApplyInsets(view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public final void onViewAttachedToWindow(View v) {
                    // The listener removes itself, so insets are requested only on the first
                    // attach.
                    v.removeOnAttachStateChangeListener(this);
                    ViewCompat.requestApplyInsets(v);
                }

                @Override
                public final void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public static void setupBottomAppBar(BottomAppBar bottomAppBar, AttributeSet attributeSet, int i, InsetsListener edgeToEdgeCallback) {
        TypedArray obtainStyledAttributes = bottomAppBar.getContext().obtainStyledAttributes(attributeSet, R.styleable.v, i, 2131952713);
        // Each of the three flags defaults to false when unset. The TypedArray is recycled right
        // away because the values are already copied into locals.
        boolean paddingBottomInset = obtainStyledAttributes.getBoolean(3, false);
        boolean paddingLeftInset = obtainStyledAttributes.getBoolean(4, false);
        boolean paddingRightInset = obtainStyledAttributes.getBoolean(5, false);
        obtainStyledAttributes.recycle();
        applyWindowInsetsPadding(bottomAppBar, new InsetsPaddingListener(paddingBottomInset, paddingLeftInset, paddingRightInset, edgeToEdgeCallback));
    }

    public static float dpToPx(int i, Context context) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. For example, 8 at a density of 2.0 gives 16.0 px.
        return TypedValue.applyDimension(1, (float) i, context.getResources().getDisplayMetrics());
    }

    public static ViewGroup findContentRoot(View view) {
        View rootView = view.getRootView();
        // Prefers the window's content frame. Failing that, it returns the root itself when the
        // root is a ViewGroup other than the given view, and null otherwise.
        ViewGroup viewGroup = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (viewGroup != null) {
            return viewGroup;
        }
        if (rootView == view || !(rootView instanceof ViewGroup)) {
            return null;
        }
        return (ViewGroup) rootView;
    }

    public static WindowInsetsHelper createVisibilityHelper(View view) {
        // A null view gives null instead of a wrapper.
        if (view == null) {
            return null;
        }
        return new ViewOverlayWrapper(view);
    }

    public static void hideKeyboard(View view, boolean useInsetsController) {
        // Prefers the insets controller. It falls back to InputMethodManager when the controller
        // is not requested or not available, and does nothing if that service is missing too.
        if (useInsetsController) {
            WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(view);
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsetsCompat.Type.ime());
                return;
            }
        }

        InputMethodManager inputMethodManager = (InputMethodManager) ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isRtl(View view) {
        // 1 is View.LAYOUT_DIRECTION_RTL.
        return ViewCompat.getLayoutDirection(view) == 1;
    }

    public static PorterDuff.Mode toPorterDuffMode(int i, PorterDuff.Mode mode) {
        // Maps attribute values 3→SRC_OVER, 5→SRC_IN, 9→SRC_ATOP, 14→MULTIPLY, 15→SCREEN and
        // 16→ADD; any other value returns the caller's fallback mode.
        if (i != 3) {
            if (i != 5) {
                if (i == 9) {
                    return PorterDuff.Mode.SRC_ATOP;
                }
                switch (i) {
                    case 14:
                        return PorterDuff.Mode.MULTIPLY;
                    case 15:
                        return PorterDuff.Mode.SCREEN;
                    case 16:
                        return PorterDuff.Mode.ADD;
                    default:
                        return mode;
                }
            }
            return PorterDuff.Mode.SRC_IN;
        }
        return PorterDuff.Mode.SRC_OVER;
    }

    public interface InsetsListener {
        /**
         * Receives the view, the incoming insets and the padding captured at install time. Its
         * return value is what the framework listener returns.
         */
        WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat windowInsetsCompat, InsetsPadding initialPadding);
    }

    /**
     * A mutable snapshot of the padding taken when applyWindowInsetsPadding was called, with start
     * and end relative to layout direction.
     */
    public static class InsetsPadding {
        public int bottom;
        public int end;
        public int start;
        public int top;
    }
}
