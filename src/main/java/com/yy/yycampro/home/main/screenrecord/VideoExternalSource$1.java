/*
 * Handler subclass whose handleMessage ignores every message it receives.
 */
package com.yy.yycampro.home.main.screenrecord;

import android.os.Handler;
import android.os.Message;

class VideoExternalSource$1 extends Handler {
    @Override
    public final void handleMessage(Message message) {
    }
}
