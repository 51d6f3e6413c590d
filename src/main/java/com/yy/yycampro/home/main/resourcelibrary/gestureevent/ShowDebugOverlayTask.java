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
            final TextView overlay = new TextView(content.getContext());
            overlay.setTag("gesture_identify_debug_overlay");
            overlay.setTextColor(Color.WHITE);
            overlay.setBackgroundColor(Color.parseColor("#B3000000"));
            overlay.setTypeface(Typeface.MONOSPACE);
            overlay.setTextSize(12f);
            // Padding and the margins below are raw pixels, while the 12 text size is in sp, so
            // the box and its text scale differently across screen densities.
            overlay.setPadding(16, 12, 16, 12);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.START | Gravity.BOTTOM;
            lp.leftMargin = 24;
            lp.bottomMargin = 160;
            overlay.setLayoutParams(lp);
            content.addView(overlay);
            tv = overlay;
        }
        tv.setText(text);
        GestureDebugState.overlayShown = true;
    }
}
