package com.yy.yycampro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Looks up views as a user sees them, for the tests that drive the app's screens. */
public final class TestViews {
    private TestViews() {
    }

    /** The first view under view (depth first) that shows exactly text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The control is shown at a tappable size (48dp each way) with its word on it or beside it
     * (in the row that holds it), neither cut off in its row.
     */
    public static void assertTappableWithWord(View control, String word) {
        float min = 48 * control.getResources().getDisplayMetrics().density - 0.5f;
        org.junit.Assert.assertTrue(word + " not shown", control.isShown());
        org.junit.Assert.assertTrue(word + " is " + control.getWidth() + "x" + control.getHeight() + " px",
                control.getWidth() >= min && control.getHeight() >= min);
        View text = findText(control.getParent() instanceof ViewGroup ? (View) control.getParent() : control, word);
        org.junit.Assert.assertNotNull("no word " + word + " at the control", text);
        for (View view : new View[] {control, text}) {
            View parent = view.getParent() instanceof View ? (View) view.getParent() : view;
            org.junit.Assert.assertTrue(word + " cut off in its row", view.getWidth() > 0 && view.getHeight() > 0
                    && view.getLeft() >= 0 && view.getRight() <= parent.getWidth());
        }
    }
}
