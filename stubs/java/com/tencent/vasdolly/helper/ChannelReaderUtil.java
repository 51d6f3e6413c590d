/*
 * Stand-in for the channel reader of the packaging tool: this build carries no channel mark.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        return null;
    }
}
