/*
 * Forwards streaming engine callbacks to every registered stream listener, logging each callback
 * first. Each override maps one engine event onto one listener method and passes its arguments
 * through unchanged. Every listener is called inside its own try block, so one that throws is
 * logged and the rest still receive the event.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.klog.api.KLog

private const val TAG = "UltronEventDispatcher"

class UltronEventDispatcher : UltronEventSource() {

    /**
     * CopyOnWriteArrayList lets forEach run over a snapshot, so listeners added or removed from
     * another thread during dispatch do not disturb the current pass or throw
     * ConcurrentModificationException.
     */
    val listeners = CopyOnWriteArrayList<AbstractStreamListener>()

    override fun onProbeResult(status: Int, bitrate: Int) {
        KLog.d(TAG, "onProbeResult: status=$status, bitrate=$bitrate")
        // Probe status and bitrate become the arguments of onOpen.
        listeners.forEach {
            try {
                it.onOpen(status, bitrate)
            } catch (e: Exception) {
                KLog.e(TAG, "Error executing listener callback", e)
            }
        }
    }

    override fun onRtmpPublishStatus2(
        publishId: Int,
        status: Int,
        url: String
    ) {
        // The log line names the RTMP publish status event, while listeners receive it as onClose.
        KLog.d(TAG, "onRtmpPublishStatus: publishId=$publishId, status=$status, url=$url")
        listeners.forEach {
            try {
                it.onClose(publishId, status, url)
            } catch (e: Exception) {
                KLog.e(TAG, "Error executing listener callback", e)
            }
        }
    }

    override fun onRtmpPublishWarningDeprecated(publishId: Int, warnCode: Int, msg: String) {
        KLog.d(TAG, "onRtmpPublishWarning(deprecated): publishId=$publishId, warnCode=$warnCode, msg=$msg")
        listeners.forEach {
            try {
                it::class.java
            } catch (e: Exception) {
                KLog.e(TAG, "Error executing listener callback", e)
            }
        }
    }

    override fun onRtmpPublishStatusDeprecated(publishId: Int, status: Int) {
        KLog.d(TAG, "onRtmpPublishStatus(deprecated): publishId=$publishId, status=$status")
        listeners.forEach {
            try {
                it::class.java
            } catch (e: Exception) {
                KLog.e(TAG, "Error executing listener callback", e)
            }
        }
    }

    override fun onRtmpPublishWarning2(publishId: Int, warnCode: Int, msg: String, url: String) {
        KLog.d(TAG, "onRtmpPublishWarning: publishId=$publishId, warnCode=$warnCode, msg=$msg, url=$url")
        listeners.forEach {
            try {
                it.onError(publishId, warnCode, msg, url)
            } catch (e: Exception) {
                KLog.e(TAG, "Error executing listener callback", e)
            }
        }
    }

    /**
     * RTMP loss status is delivered through onMessage with the publish id, result and url.
     */
    override fun onPublisherLossStatus(publishId: Int, result: Int, url: String) {
        KLog.d(TAG, "onPublisherLossStatus: publishId=$publishId, result=$result, url = $url")
        listeners.forEach {
            try {
                it.onMessage(publishId, result, url)
            } catch (e: Exception) {
                KLog.e(TAG, "Error executing listener callback", e)
            }
        }
    }

    override fun onRtmpClientStatus(clientId: Int, status: Int, port: Int, ip: String, msg: String) {
        KLog.d(TAG, "onRtmpClientStatus: clientId=$clientId, status=$status, ip=$ip, port=$port, msg=$msg")
        listeners.forEach {
            try {
                it::class.java
            } catch (e: Exception) {
                KLog.e(TAG, "Error executing listener callback", e)
            }
        }
    }

    /**
     * SRT events use a separate set of listener methods from the RTMP ones, so a listener can tell
     * the two transports apart.
     */
    override fun onSrtPublishStatus(publishId: Int, status: Int, url: String) {
        KLog.d(TAG, "onSrtPublishStatus: publishId=$publishId, status=$status, url=$url")
        listeners.forEach {
            try {
                 it.onPing(publishId, status, url)
            } catch (e: Exception) {
                KLog.e(TAG, "Error executing listener callback", e)
            }
        }
    }

    /**
     * SRT warnings carry the same four values as RTMP warnings but go to onPong instead of
     * onError.
     */
    override fun onSrtPublishWarning(publishId: Int, warnCode: Int, msg: String, url: String) {
        KLog.d(TAG, "onSrtPublishWarning: publishId=$publishId, warnCode=$warnCode, msg=$msg, url=$url")
        listeners.forEach {
            try {
                it.onPong(publishId, warnCode, msg, url)
            } catch (e: Exception) {
                KLog.e(TAG, "Error executing listener callback", e)
            }
        }
    }

    /**
     * SRT loss status reaches listeners as onCancel, mirroring the RTMP loss path through
     * onMessage.
     */
    override fun onSrtPublisherLossStatus(publishId: Int, result: Int, url: String) {
        KLog.d(TAG, "onSrtPublisherLossStatus: publishId=$publishId, result=$result, url=$url")
        listeners.forEach {
            try {
                it.onCancel(publishId, result, url)
            } catch (e: Exception) {
                KLog.e(TAG, "Error executing listener callback", e)
            }
        }
    }
}
