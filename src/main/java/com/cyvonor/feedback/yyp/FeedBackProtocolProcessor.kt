/*
 * Delivers service-channel data from the protocol SDK to listeners, matched by service app id.
 * subscribe posts its work to a dedicated handler thread. On that thread, initialize runs once,
 * the listener is added, and a subscribe request is sent for the listener's id. The YYHandler that
 * initialize creates uses the same looper, so its onSvcData reads mOnDateReceiveListeners on the
 * thread where subscribe adds to it.
 */
package com.cyvonor.feedback.yyp

import android.os.Handler
import android.os.HandlerThread

import com.yyproto.api.IProtoMgr
import com.yyproto.api.base.IWatcher
import com.yyproto.api.mobile.YYHandler
import com.yyproto.api.svc.SvcEvent
import com.yyproto.api.svc.SvcRequest

import java.util.concurrent.atomic.AtomicBoolean

import tv.athena.klog.api.KLog

import unnamed.AxisCenter

object FeedBackProtocolProcessor {

    /**
     * Started the first time it is accessed. Its looper backs both serviceWorker and the YYHandler
     * built in initialize.
     */
    internal val serviceThread by lazy { HandlerThread(TAG).apply { start() } }
    private val serviceWorker by lazy { Handler(serviceThread.looper) }
    /**
     * Flipped once by initialize, so the handler is created and registered at most one time.
     */
    private val mInitialized = AtomicBoolean(false)

    
    /**
     * Stays null until initialize assigns it, and initEventHandler does nothing while it is null.
     */
    private var serviceHandler: YYHandler? = null

    private const val TAG = "feedback_FeedBackProtocolProcessor"

    /**
     * Duplicates are not filtered, so subscribing the same listener twice makes it receive each
     * matching message twice.
     */
    internal val mOnDateReceiveListeners = mutableListOf<OnDateReceiveListener>()


    fun subscribe(listener: OnDateReceiveListener) {
        // initialize runs before the listener is added and the request is sent, so the event
        // handler exists before the first subscription goes out.
        serviceWorker.post {
            initialize()
            mOnDateReceiveListeners.add(listener)
            subscribeService(listener.serviceAppId)
        }
    }


    /**
     * 订阅
     */
    internal fun subscribeService(vararg svcs: Int) {
        // Exceptions are logged, not rethrown. If IProtoMgr cannot be found, the safe calls skip
        // the request without an error.
        try {
            KLog.i(TAG) { "subscribeService: ${svcs.contentToString()}" }

            val req = SvcRequest.SvcSubscribeReq(svcs)

            val protoMgr = AxisCenter.lookup.getService(IProtoMgr::class.java)
            protoMgr?.svc?.sendRequest(req)
        } catch (e: Exception) {
            KLog.e(TAG, "SvcUtils", "Subscribe error", e)
        }
    }


    private fun cancelSubscribe(vararg svcs: Int) {
        try {
            KLog.i(TAG) { "cancelSubscribe: ${svcs.contentToString()}" }

            val req = SvcRequest.SvcCancelSubscribeReq(svcs)

            val protoMgr = AxisCenter.lookup.getService(IProtoMgr::class.java)
            protoMgr?.svc?.sendRequest(req)
        } catch (e: Exception) {
            KLog.e(TAG, "SvcUtils", "CancelSubscribe error", e)
        }
    }


    private fun initEventHandler() {
        serviceHandler?.apply {
            KLog.i(TAG) { "initEventHandler" }
            BasicYYHandlerMgr.getInstance().sdkHandlerManager.add(this)
        }
    }


    internal fun initialize() {
        // Only the first caller wins the false-to-true swap; every later call logs and returns.
        if (!mInitialized.compareAndSet(false, true)) {
            KLog.i(TAG) { "initialize: already initialized" }
            return
        }

        serviceHandler = object : YYHandler(serviceThread.looper) {
            @YYHandler.MessageHandler(message = 1)
            fun onSvcData(data: SvcEvent.ETSvcData?) {
                if (null == data) {
                    KLog.e(TAG, "OnSvcData is null!")
                    return
                }
                for (listener in mOnDateReceiveListeners) {
                    // Only matching listeners are called; for example, a listener with
                    // serviceAppId 5 receives data whose mSvcType is 5 and nothing else.
                    if (listener.serviceAppId == data.mSvcType) {
                        listener.onDateReceive(data.mSvcType, data.mData)
                    }
                }

            }

            @YYHandler.MessageHandler(message = 2)
            fun onSubscribeRes(res: SvcEvent.ETSvcSubscribeRes?) {
                if (null == res) {
                    KLog.e(TAG, "onSubscribeRes is null!")
                    return
                }
            }

            @YYHandler.MessageHandler(message = 3)
            fun onChannelState(state: SvcEvent.ETSvcChannelState) {
            }
        }

        KLog.i(TAG) { "initialize" }
        val protoMgr = AxisCenter.lookup.getService(IProtoMgr::class.java)
        // The handler manager is registered as the svc watcher before the handler is added to it
        // by initEventHandler.
        protoMgr?.svc?.watch(BasicYYHandlerMgr.getInstance().sdkHandlerManager as IWatcher)

        initEventHandler()
    }


}
