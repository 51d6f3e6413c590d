/*
 * Stand-in for a Vivo push channel's display state.
 */
package com.vivo.push.subscribedialog;

public class ChannelDisplay {
    private final String channelId;
    private final int displayStatus;

    public ChannelDisplay(String channelId, int displayStatus) {
        this.channelId = channelId;
        this.displayStatus = displayStatus;
    }

    public String getChannelId() { return channelId; }
    public int getDisplayStatus() { return displayStatus; }
}
