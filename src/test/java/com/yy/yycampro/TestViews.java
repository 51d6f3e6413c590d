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
}
