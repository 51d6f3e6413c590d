/*
 * Stand-in for the Vivo push subscription dialog callback.
 */
package com.vivo.push.listener;

import com.vivo.push.subscribedialog.ChannelDisplay;

import java.util.List;

public interface IPushSubscribeDialogCallback {
    void onDialogResult(int code, String msg, List<ChannelDisplay> displays);
}
