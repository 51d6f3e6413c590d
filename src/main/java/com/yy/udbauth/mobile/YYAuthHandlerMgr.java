/*
 * Fans out authentication protocol events to registered UI handlers as Android messages. onEvent
 * maps a protocol event to a message id by its module type and hands it to notify2UIThread.
 * notify2UIThread then posts a Message to each registered handler that accepts that id. Handlers
 * are shared through one lazily created instance and a copy-on-write set, so add and remove may
 * run while a notification is iterating.
 */
package com.yy.udbauth.mobile;

import android.os.Message;

import com.yy.udbauth.yyproto.base.AuthProtoEvent;
import com.yy.udbauth.yyproto.base.IAuthWatcher;
import com.yy.udbauth.yyproto.outlet.AuthLoginEvent;
import com.yy.udbauth.yyproto.outlet.AuthReportEvent;
import com.yy.udbauth.yyproto.utils.YLog;

import java.util.concurrent.CopyOnWriteArraySet;

public class YYAuthHandlerMgr implements IAuthWatcher {

    private static YYAuthHandlerMgr m_instance;
    /**
     * Copy-on-write set: the loops in notify2UIThread walk a snapshot, so handlers added or
     * removed during dispatch do not disturb the current pass.
     */
    private CopyOnWriteArraySet<YYAuthHandler> mHandlers = new CopyOnWriteArraySet<YYAuthHandler>();
    /**
     * Set when the first null entry is seen, so the class-name dump below is logged at most once
     * per instance.
     */
    private boolean mHasNullHandler = false;

    public static YYAuthHandlerMgr instance() {
        if (m_instance == null) {
            m_instance = new YYAuthHandlerMgr();
        }
        return m_instance;
    }

    public void add(YYAuthHandler h) {
        mHandlers.add(h);
    }

    public boolean notify2UIThread(int messageId) {
        return notify2UIThread(messageId, null);
    }

    /**
     * msg.obj receives the varargs array itself, so receivers read arguments by index. The
     * one-argument overload passes null as that array. The result is always true.
     */
    public boolean notify2UIThread(int messageId, Object... obj) {
        YLog.info("AuthJNI", "notify2UIThread call 77 message:" + messageId);
        for (YYAuthHandler h : mHandlers) {
            if (mHasNullHandler || h != null) {
                if (h != null && h.canHandleMessage(messageId)) {
                    Message msg = h.obtainMessage();
                    msg.what = messageId;
                    msg.obj = obj;
                    YLog.info("AuthJNI", "notify2UIThread call 88");
                    h.sendMessage(msg);
                }
                continue;
            } else {
                // first null handler found: log the registered handler classes once
                String desc = "";
                for (YYAuthHandler handler : mHandlers) {
                    if (handler != null) {
                        desc += handler.getClass().getName() + ";";
                    }
                }
                YLog.info("YYUDB", "notify2UIThread " + "size=" + mHandlers.size()
                        + "className=" + desc);
                mHasNullHandler = true;
                continue;
            }
        }

        return true;
    }

    @Override
    public void onEvent(AuthProtoEvent proto) {
        // Only module types 0 and 3 are dispatched: type 0 looks the event up in the login table,
        // type 3 in the report table. A mapped id of 0 means the event has no message, so it is
        // dropped.
        if (proto.modType() == 0) {
            int messageId = AuthLoginEvent.getMessageIdByEventId(proto.eventType());
            if (messageId != 0) {
                notify2UIThread(messageId, proto);
            }
        } else if (proto.modType() == 3) {
            int messageId = AuthReportEvent.getMessageIdByEventId(proto.eventType());
            if (messageId != 0) {
                switch (messageId) {
                case 30003: {
                    // status events pass only their status code
                    AuthReportEvent.ETStatus etStatus = (AuthReportEvent.ETStatus) proto;
                    notify2UIThread(messageId, etStatus.status);
                    break;
                }
                default:
                    notify2UIThread(messageId, proto);
                    break;
                }
            }
        }
    }

    public void remove(YYAuthHandler h) {
        mHandlers.remove(h);
    }
}
