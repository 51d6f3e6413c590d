/*
 * Decodes raw login-module event payloads into typed event objects and hands each one to the
 * owning AuthLoginImpl, which passes it on to its watchers. ETLOGIN_RES_NG payloads go to
 * onLoginNgRes, which always builds a LoginResNGEvent. Every other type is looked up in a
 * type-to-class table filled by the constructor, then instantiated, unmarshalled and sent. Types
 * that are not in the table are logged and dropped.
 */
package com.yy.udbauth.yyproto.login;

import android.util.SparseArray;

import com.yy.udbauth.yyproto.outlet.AuthLoginEvent;
import com.yy.udbauth.yyproto.utils.YLog;

public class AuthLoginEventHandler {
    private AuthLoginImpl mLogin;

    public void onEvent(int cookie, int eType,  byte[] bytes) {
        if(eType!=AuthLoginEvent.EvtType.ETLOGIN_RES_NG){
            YLog.info("AuthJNI", "onEvent call 33 eType:" + eType );
            onEvent(eType, bytes);
        }else{
            YLog.info("AuthJNI", "onLoginNgRes call 22 eType:" + eType );
            onLoginNgRes(cookie, eType, bytes);
        }
    }

    private void onEvent(int eType,  byte[] bytes) {
        // SparseArray.get returns null for any type the constructor did not register.
        Class<? extends AuthLoginEvent.LoginBaseEvent> clazz = mMapProtocol.get(eType);

        try {
            if( clazz == null ) {
                YLog.info("YYUDB", "LoginEventHandler::onEvent, invalid type=" + eType);
                return;
            }
            // newInstance needs a public no-argument constructor, and each registered class has
            // one. That constructor sets the event's type code, so eType never has to be copied
            // into the event.
            AuthLoginEvent.LoginBaseEvent     evt  = clazz.newInstance();
            
            evt.unmarshall(bytes);
            mLogin.sendEvent(evt);

        } catch (InstantiationException e) {
            YLog.info("YYUDB", "LoginEventHandler::onEvent, exception!!! type=" + eType);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            YLog.info("YYUDB", "LoginEventHandler::onEvent, exception!!! type=" + eType);
            e.printStackTrace();
        }
    }

    /**
     * This is a field initializer, so the table already exists when the constructor body runs and
     * fills it.
     */
    private SparseArray<Class<? extends AuthLoginEvent.LoginBaseEvent>> mMapProtocol =
            new SparseArray<Class<? extends AuthLoginEvent.LoginBaseEvent>>();

    public AuthLoginEventHandler(AuthLoginImpl login) {
        mLogin = login;

        mMapProtocol.put(AuthLoginEvent.EvtType.ETLOGIN_APKICK_OFF_NTF,  AuthLoginEvent.ETLoginApKickoff.class);
        mMapProtocol.put(AuthLoginEvent.EvtType.ETLOGIN_KICK_OFF_NTF,  AuthLoginEvent.ETLoginKickoff.class);
        mMapProtocol.put(AuthLoginEvent.EvtType.EVENT_LOGOUT, AuthLoginEvent.ETLogout.class);
        mMapProtocol.put(AuthLoginEvent.EvtType.ETLOGIN_MYINFO, AuthLoginEvent.ETMyInfo.class);
        mMapProtocol.put(AuthLoginEvent.EvtType.ETLOGIN_MYINFO_ANONYM, AuthLoginEvent.ETMyInfoAnonym.class);
    }

    /**
     * cookie and eType are not read here; the event type comes from the LoginResNGEvent
     * constructor.
     */
    public void onLoginNgRes(int cookie, int eType,  byte[] bytes){
        AuthLoginEvent.LoginResNGEvent resNg = new AuthLoginEvent.LoginResNGEvent();
        resNg.unmarshall(bytes);
        mLogin.sendEvent(resNg);

    }
}
