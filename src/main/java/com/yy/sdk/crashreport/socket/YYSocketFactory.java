/*
 * Gives Java sockets a YYSocketImpl built around the class of the SocketImpl inside a fresh plain
 * Socket. That class is read once, in the constructor, through reflection on the private impl
 * field.
 */
package com.yy.sdk.crashreport.socket;

import com.yy.sdk.crashreport.Log;

import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

public class YYSocketFactory implements SocketImplFactory {

    private SocketImpl mSocketImpl;
    private Class mSocketClass = null;

    public YYSocketFactory() {
        try {
            Socket s = new Socket();
            Field socketImpl = Socket.class.getDeclaredField("impl");
            socketImpl.setAccessible(true);
            mSocketImpl = (SocketImpl) socketImpl.get(s);
            mSocketClass = mSocketImpl.getClass();
        } catch (Exception e) {
            Log.e("YYSocket", "get SocketImpl failed ", e);
        }
    }

    @Override
    public SocketImpl createSocketImpl() {
        YYSocketImpl socketImpl = new YYSocketImpl(mSocketClass);
        return socketImpl;
    }
}
