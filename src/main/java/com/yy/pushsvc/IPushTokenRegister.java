/*
 * Registers the device with the push channels and keeps the tokens current (PushTokenRegister).
 */
package com.yy.pushsvc;

import android.content.Context;

import com.yy.pushsvc.msg.TicketInfo;

public interface IPushTokenRegister {
    void initPush(Context context);

    void preInitPush(Context context);

    void onResume(Context context);

    void networkChange(Context context);

    boolean bindByRemoteService(TicketInfo info);

    boolean unBindByRemoteService(String packname);

    void requestNotificationPermission();
}
