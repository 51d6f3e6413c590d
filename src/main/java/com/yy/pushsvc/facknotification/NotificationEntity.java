/*
 * Carries one push message's display and tracking data as public fields. It is Serializable
 * because it is passed as an Intent extra to NotificationActivity and written to disk by
 * ScreenCache. Changing its fields can make a copy already on disk fail to read, which ScreenCache
 * logs and treats as no entity. msgId, pushId and channelType feed the arrive, show and click
 * reports, and msgId is also how ScreenCache spots a repeat save.
 */
package com.yy.pushsvc.facknotification;

import java.io.Serializable;

public class NotificationEntity implements Serializable{
    public String pushModel;
    public String payload;
    public String largePushModel;
    public int notificationId;
    public boolean hasLarge;
    public long msgId;
    public int pushType;
    public String channelType;
    public String title;
    public String desc;
    public String pushId;

    public NotificationEntity(String pushModel, String payload, String largePushModel, int notificationId, boolean hasLarge, long msgId, int pushType, String channelType, String title, String desc, String pushId) {
        this.pushModel = pushModel;
        this.payload = payload;
        this.largePushModel = largePushModel;
        this.notificationId = notificationId;
        this.hasLarge = hasLarge;
        this.msgId = msgId;
        this.pushType = pushType;
        this.channelType = channelType;
        this.title = title;
        this.desc = desc;
        this.pushId = pushId;
    }

    /**
     * Prints every field, payload included, for the PushLog lines that log an entity.
     */
    @Override
    public String toString() {
        return "NotificationEntity{" +
                "pushModel=" + pushModel +
                ", payload=" + payload +
                ", largePushModel=" + largePushModel +
                ", notificationId=" + notificationId +
                ", hasLarge=" + hasLarge +
                ", msgId=" + msgId +
                ", pushType=" + pushType +
                ", channelType=" + channelType +
                ", title=" + title +
                ", desc=" + desc +
                ", pushId=" + pushId +
                '}';
    }
}
