/*
 * Stand-in for the protocol SDK's event handler: methods marked with MessageHandler receive the
 * events of that message number.
 */
package com.yyproto.api.mobile;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class YYHandler extends Handler {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface MessageHandler {
        int message();
    }

    public YYHandler(Looper looper) {
        super(looper);
    }
}
