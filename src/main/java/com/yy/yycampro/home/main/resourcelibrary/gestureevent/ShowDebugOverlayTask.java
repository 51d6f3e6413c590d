/*
 * Shows or updates a gesture-debug text overlay in the current activity's content view. The
 * TextView is created on first use and found again by its tag afterwards, and once the text is set
 * the shared state records the overlay as visible.
 */
package com.yy.yycampro.home.main.resourcelibrary.gestureevent;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ActivityTracker;

/**
 * 在当前 Activity 的内容区域显示手势调试浮层文本。
 *
 * 按 tag 查找已有的浮层 TextView，不存在时动态创建并添加到内容区域。
 */
public final class ShowDebugOverlayTask implements Runnable {
    private final String text;

    public ShowDebugOverlayTask(final String text) { this.text = text; }

    @Override
    public void run() {
        final String text = this.text;
        final Handler handler = GestureDebugState.mainHandler;
        final Activity activity = ActivityTracker.currentActivity;
        // A missing, finishing or destroyed activity ends the task with nothing shown and the
        // visible flag left as it was.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        TextView tv = (TextView) content.findViewWithTag("gesture_identify_debug_overlay");
        // A tagged view is reused only when it is a direct child of content; if the tag is found
        // deeper in the tree, a new view is added next to it.
        if (tv == null || tv.getParent() != content) {
            final TextView tv2 = new TextView(content.getContext());
            tv2.setTag("gesture_identify_debug_overlay");
            tv2.setTextColor(Color.WHITE);
            tv2.setBackgroundColor(Color.parseColor("#B3000000"));
            tv2.setTypeface(Typeface.MONOSPACE);
            tv2.setTextSize(12f);
            // Padding and the margins below are raw pixels, while the 12 text size is in sp, so
            // the box and its text scale differently across screen densities.
            tv2.setPadding(16, 12, 16, 12);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.START | Gravity.BOTTOM;
            lp.leftMargin = 24;
            lp.bottomMargin = 160;
            tv2.setLayoutParams(lp);
            content.addView(tv2);
            tv = tv2;
        }
        tv.setText(text);
        GestureDebugState.overlayShown = true;
    }
}
