/*
 * Stand-in for the protocol SDK's event handler: methods marked with MessageHandler receive the
 * events of that message number (msg.what), with msg.obj as their argument.
 */
package com.yyproto.api.mobile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;

public class YYHandler extends Handler {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface MessageHandler {
        int message();
    }

    private final SparseArray<Method> methods = new SparseArray<>();

    public YYHandler(Looper looper) {
        super(looper);
        for (Method method : getClass().getMethods()) {
            MessageHandler handler = method.getAnnotation(MessageHandler.class);
            if (handler != null) {
                method.setAccessible(true);
                methods.put(handler.message(), method);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Method method = methods.get(msg.what);
        if (method == null) return;
        try {
            method.invoke(this, msg.obj);
        } catch (Exception e) {
            Log.e("YYHandler", "handleMessage " + msg.what + " failed", e);
        }
    }
}
