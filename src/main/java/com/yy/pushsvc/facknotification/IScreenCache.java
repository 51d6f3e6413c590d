/*
 * Keeps the one banner notification waiting to be shown (ScreenCache).
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;

public interface IScreenCache {
    NotificationEntity getEntity(Context context);

    boolean saveEntity(NotificationEntity entity, Context context);
}
