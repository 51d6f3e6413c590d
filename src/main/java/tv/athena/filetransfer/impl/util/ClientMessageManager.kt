/*
 * Client side of a Messenger link to the FileTransferProcess service. bindService connects,
 * sendMessageToService posts commands with this process's Messenger as replyTo, and ClientHandler
 * receives the replies on the main thread and routes them to listeners by URL. callbacks holds one
 * primary listener per URL, and pendingCallbacks holds the extras that addCallback turns away;
 * completion, failure and cancel replies remove both. If the service disconnects, every primary
 * callback gets a TIMEOUT failure, the map is cleared and the binding is made again.
 */
package tv.athena.filetransfer.impl.util

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

import java.util.concurrent.ConcurrentHashMap

import tv.athena.filetransfer.api.ErrorCode
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.klog.api.KLog
import unnamed.ContextHolder

object ClientMessageManager {

    /**
     * bindService sets this to true once it has requested the binding, and either unbind path sets
     * it to false, so an unbind is skipped when nothing is bound.
     */
    var bound = false
        private set

    /**
     * Null until onServiceConnected runs and null again after a disconnect; sendMessageToService
     * waits while it is null.
     */
    private var serviceMessenger: Messenger? = null

    /**
     * Passed as replyTo on each outgoing message, so the service's replies reach ClientHandler on
     * the main looper.
     */
    private val clientMessenger = Messenger(ClientHandler(Looper.getMainLooper()))

    /**
     * key : url
     * value : callback
     */
    val callbacks = ConcurrentHashMap<String, IFileTransferCallback>()
    /**
     * Extra callbacks for a URL that already has a primary callback. They hear only completion or
     * failure. addCallback creates the list when it adds the first extra callback for a URL.
     */
    private val pendingCallbacks = ConcurrentHashMap<String, ArrayList<IFileTransferCallback>>()

    @SuppressLint("HandlerLeak")
    class ClientHandler(looper: Looper) : Handler(looper) {
        // Each reply carries the URL under bundle_respond1, the reply type under bundle_respond3
        // and the payload under bundle_respond_msg, and a missing URL becomes an empty key. Both
        // lookups happen before any removal, so a completed or failed reply still reaches the
        // listeners it has just unregistered.
        override fun handleMessage(msg: Message) {
            val data = msg.data ?: return
            val url = data.getString("bundle_respond1") ?: ""
            val respondType = data.getInt("bundle_respond3")
            val callback = callbacks[url]
            val pending = pendingCallbacks[url]
            when (respondType) {
                // task creation result
                1001 -> {
                    if (!data.getBoolean("bundle_respond_msg")) {
                        callbacks.remove(url)
                        callback?.onFailure(ErrorCode.CREATE_TASK_FAIL, "传输任务创建失败！")
                    }
                }
                // paused
                1003 -> {
                    if (data.getBoolean("bundle_respond_msg")) {
                        callback?.onPaused()
                    }
                }
                // canceled
                1004 -> {
                    if (data.getBoolean("bundle_respond_msg")) {
                        callbacks.remove(url)
                        pendingCallbacks.remove(url)
                        callback?.onCanceled()
                    }
                }
                // progress changed
                1005 -> {
                    // The progress payload is an int, whereas completion and failure payloads are
                    // strings.
                    callback?.onProgressChange(data.getInt("bundle_respond_msg"))
                }
                // completed
                1006 -> {
                    // The primary listener is told first, then each pending one, all with the same
                    // payload string.
                    callbacks.remove(url)
                    pendingCallbacks.remove(url)
                    callback?.onComplete(data.getString("bundle_respond_msg")
                            ?: "")
                    pending?.let {
                        for (callBack in it) {
                            callBack.onComplete(data.getString("bundle_respond_msg")
                                    ?: "")
                        }
                    }
                }
                // failed
                1007 -> {
                    callbacks.remove(url)
                    pendingCallbacks.remove(url)
                    callback?.onFailure(ErrorCode.TRANSFER_FAIL,
                            data.getString("bundle_respond_msg") ?: "文件传输失败！")
                    pending?.let {
                        for (callBack in it) {
                            callBack.onFailure(ErrorCode.TRANSFER_FAIL,
                                    data.getString("bundle_respond_msg")
                                            ?: "文件传输失败！")
                        }
                    }
                }
            }
        }
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            KLog.i(TAG, name.className)
            this@ClientMessageManager.serviceMessenger = Messenger(service)
        }

        // Each primary callback fails with TIMEOUT before the map is cleared, and then bindService
        // starts a new binding.
        override fun onServiceDisconnected(name: ComponentName) {
            serviceMessenger = null
            if (bound) {
                // Unbinding first resets bound, so the bindService call below starts fresh.
                ContextHolder.getContext()?.unbindService(this)
                bound = false
            }

            for (entry in callbacks) {
                val callback = entry.value
                callback.onFailure(ErrorCode.TIMEOUT, "filetransfer timeout exception!!!")
            }
            callbacks.clear()

            bindService()
        }
    }

    /**
     * Returns true when callBack becomes the primary callback for url. False means url is already
     * tracked, and callBack is kept in the pending list for url.
     */
    fun addCallback(url: String, callBack: IFileTransferCallback): Boolean {
        // Example: the first addCallback for a URL returns true. A second call for the same URL
        // returns false and goes into a new list, and a third is appended to that list.
        if (callbacks[url] == null) {
            callbacks[url] = callBack
            return true
        } else {
            pendingCallbacks.getOrPut(url) { ArrayList() }.add(callBack)
            return false
        }
    }

    fun unbindService() {
        if (bound) {
            ContextHolder.getContext()?.unbindService(serviceConnection)
            bound = false
        }
    }

    /**
     * The intent names FileTransferProcess as its component and also carries the action and the
     * DEFAULT category. BIND_AUTO_CREATE starts the service if it is not running.
     */
    fun bindService() {
        val servIntent: Intent = Intent(ContextHolder.getContext(),
                FileTransferProcess::class.java).apply {
            this.action = "tv.athena.filetransfer.impl.service.FileTransferProcess"
            this.addCategory("android.intent.category.DEFAULT")
        }
        ContextHolder.getContext()?.bindService(servIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        bound = true
    }

    fun sendMessageToService(bundle: Bundle, what: Int) {
        // Until the connection delivers a messenger, the call reposts itself every 50 ms on the
        // main looper with the same bundle and what, so commands sent right after bindService are
        // held rather than dropped.
        if (serviceMessenger == null) {
            Handler(Looper.getMainLooper()).postDelayed({
                sendMessageToService(bundle, what)
            }, 50)
            return
        }
        KLog.v(TAG, "send msg to service")
        val msg: Message = Message.obtain()
        msg.data = bundle
        msg.what = what
        msg.replyTo = clientMessenger
        try {
            serviceMessenger?.send(msg)
        } catch (e: RemoteException) {
            KLog.e(TAG, "send error", e)
        }
    }

    private const val TAG = "ClientMessageManager"
}
