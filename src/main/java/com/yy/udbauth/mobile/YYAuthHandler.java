/*
 * A Handler whose subclasses take auth messages through methods marked @MessageHandler(message =
 * id). The marked public methods are found once when the handler is built; a message runs the
 * method for its id with the message's objects as arguments. YYAuthHandlerMgr asks
 * canHandleMessage before sending.
 */
package com.yy.udbauth.mobile;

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

public class YYAuthHandler extends Handler {
    private static final String TAG = "YYAuthHandler";

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface MessageHandler {
        int message();
    }

    private final SparseArray<Method> mMethods = new SparseArray<>();

    public YYAuthHandler(Looper looper) {
        super(looper);
        for (Method method : getClass().getMethods()) {
            MessageHandler handler = method.getAnnotation(MessageHandler.class);
            if (handler != null) {
                mMethods.put(handler.message(), method);
            }
        }
    }

    public boolean canHandleMessage(int messageId) {
        return mMethods.get(messageId) != null;
    }

    @Override
    public void handleMessage(Message msg) {
        Method method = mMethods.get(msg.what);
        if (method == null) return;
        Object[] args = msg.obj instanceof Object[] ? (Object[]) msg.obj : new Object[]{msg.obj};
        try {
            method.invoke(this, args);
        } catch (Exception e) {
            Log.e(TAG, "handleMessage " + msg.what + " failed", e);
        }
    }
}
