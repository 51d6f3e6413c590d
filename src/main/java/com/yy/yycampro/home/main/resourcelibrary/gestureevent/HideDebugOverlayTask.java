/*
 * Removes the gesture-debug text overlay from the current activity's content view, if it is there.
 */
package com.yy.yycampro.home.main.resourcelibrary.gestureevent;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.ActivityTracker;

/**
 * 从当前 Activity 的内容区域移除手势调试浮层。
 *
 * 按 tag 查找浮层 TextView，仅当其父容器为内容区域时才移除。
 */
public final class HideDebugOverlayTask implements Runnable {

    @Override
    public void run() {
        final Handler handler = GestureDebugState.mainHandler;
        final Activity activity = ActivityTracker.currentActivity;
        if (activity == null) return;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        final TextView tv = (TextView) content.findViewWithTag("gesture_identify_debug_overlay");
        // Only a direct child of content is removed; a null activity, content view or overlay
        // makes the task do nothing.
        if (tv != null && tv.getParent() == content) {
            content.removeView(tv);
        }
    }
}
