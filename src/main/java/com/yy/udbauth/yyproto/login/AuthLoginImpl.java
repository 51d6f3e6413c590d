/*
 * Entry point of the login module: it keeps the watchers, receives native events and forwards
 * requests. onEvent keeps module 0 only and hands the bytes to AuthLoginEventHandler, which
 * decodes them and calls back sendEvent. sendEvent delivers each event to every registered watcher
 * in registration order. The watcher list is read and changed only inside synchronized(this), so
 * watch, revoke and delivery exclude one another. Requests go straight to AuthJNI, and
 * getPasswdSha1 turns a password into lowercase hex text.
 */
package com.yy.udbauth.yyproto.login;

import com.yy.udbauth.AuthJNI;
import com.yy.udbauth.yyproto.base.AuthProtoEvent;
import com.yy.udbauth.yyproto.base.AuthProtoReq;
import com.yy.udbauth.yyproto.base.IAuthWatcher;
import com.yy.udbauth.yyproto.outlet.IAuthLogin;
import com.yy.udbauth.yyproto.utils.YLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

public class AuthLoginImpl implements IAuthLogin {

    // only events of the login module (type 0) are handled here
    public void onEvent(int mType, int eType, byte[] bytes) {
        if(mType != 0){
            return;
        }
        // mType is passed in the cookie slot, so the cookie the handler sees is always 0 here.
        mEvtHandler.onEvent(mType, eType, bytes);
    }

    AuthLoginEventHandler  mEvtHandler;

    AuthJNI                     mAuthJNI;
    ArrayList<IAuthWatcher>     mWatchers;

    public AuthLoginImpl(AuthJNI jni) {
        mWatchers = new ArrayList<IAuthWatcher>();
        // The handler's constructor only stores this reference and fills its table, so it does not
        // touch mAuthJNI before that field is assigned.
        mEvtHandler = new AuthLoginEventHandler(this);
        mAuthJNI = jni;
    }

    /**
     * Delivery runs on the caller's thread while the lock is held, so a slow watcher delays watch
     * and revoke on other threads. A watcher must not call watch or revoke from inside onEvent:
     * that changes the list mid-iteration, and the iterator then throws
     * ConcurrentModificationException.
     */
    public void sendEvent(final AuthProtoEvent event) {
        if (event == null)
            return;
        YLog.info("AuthJNI", "sendEvent call 44");
        synchronized (this) {
            Iterator<IAuthWatcher> iter = mWatchers.iterator();
            while (iter.hasNext()) {
                YLog.info("AuthJNI", "sendEvent-onEvent call 55");
                iter.next().onEvent(event);
            }
        }
    }

    @Override
    public byte[] getPasswdSha1(String passwd) {
        try {
            // MessageDigest algorithm names are case-insensitive, so "sha-1" selects SHA-1.
            MessageDigest md  = MessageDigest.getInstance("sha-1");
            // getBytes uses the platform default charset, and a null passwd throws
            // NullPointerException. For an empty password update is skipped, so the digest of
            // empty input is returned.
            int           len = passwd.getBytes().length;

            if (len > 0) {
                md.update(passwd.getBytes(), 0, len);
            }

            byte[] out = md.digest();
            byte[] xx = "0123456789abcdef".getBytes();
            byte[] zk = new byte[40];
            // Each of the 20 digest bytes becomes two hex characters, high nibble first. For
            // example, 0x3A gives '3' then 'a', and the 20 bytes fill all 40 slots.
            for (int i = 0; i < 20; ++i) {
                zk[i * 2 + 0] = xx[(out[i] & 0xF0) >> 4];
                zk[i * 2 + 1] = xx[out[i] & 0xF];
            }
            return zk;
        } catch (NoSuchAlgorithmException e) {
            YLog.error("YYUDB", "kelvin getPasswdSha1 exception");
            e.printStackTrace();
        }
        // Reached only when SHA-1 is unavailable.
        return null;
    }

    @Override
    public void revoke(IAuthWatcher watcher) {
        synchronized (this) {
            // Revoking a null or unregistered watcher does nothing.
            if (watcher == null || !mWatchers.contains(watcher))
                return;

            mWatchers.remove(watcher);
        }
    }

    @Override
    public int sendRequest(AuthProtoReq req) {
        if (req == null)
            return -1;
        return mAuthJNI.sendRequest(req);
    }

    @Override
    public void watch(IAuthWatcher watcher) {
        if (watcher == null)
            return;

        synchronized (this) {
            // Duplicate registrations are ignored, so each watcher receives every event once.
            if (!mWatchers.contains(watcher)) {
                YLog.info("LoginImp", "watch");
                mWatchers.add(watcher);
            }
        }
    }
}
