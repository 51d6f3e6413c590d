/*
 * How the in-app banner for push notifications behaves (PushMgr.setFackConfig): whether it is
 * shown at all, only after unlock, also in landscape, and for how many milliseconds. The default
 * shows none.
 */
package com.yy.pushsvc.facknotification;

public class FakeNotificationConfig {
    private final boolean fakeNotificationEnable;
    private final boolean onlyUnlockShow;
    private final boolean landscapeEnable;
    private final long showTime;

    public FakeNotificationConfig(boolean fakeNotificationEnable, boolean onlyUnlockShow, boolean landscapeEnable, long showTime) {
        this.fakeNotificationEnable = fakeNotificationEnable;
        this.onlyUnlockShow = onlyUnlockShow;
        this.landscapeEnable = landscapeEnable;
        this.showTime = showTime;
    }

    public static FakeNotificationConfig getDefault() {
        return new FakeNotificationConfig(false, true, false, 5000L);
    }

    public boolean isFakeNotificationEnble() {
        return fakeNotificationEnable;
    }

    public boolean isOnlyUnlockShow() {
        return onlyUnlockShow;
    }

    public boolean isLandscapeEnable() {
        return landscapeEnable;
    }

    public long getShowTime() {
        return showTime;
    }

    @Override
    public String toString() {
        return "FakeNotificationConfig{enable=" + fakeNotificationEnable + ", onlyUnlock=" + onlyUnlockShow
                + ", landscape=" + landscapeEnable + ", showTime=" + showTime + "}";
    }
}
