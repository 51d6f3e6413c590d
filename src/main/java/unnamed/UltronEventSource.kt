/*
 * Events of the streaming engine, as UltronManager dispatches them from native messages: probe
 * results, RTMP and SRT publish status, warnings and packet loss, and RTMP server client status.
 */
package unnamed

abstract class UltronEventSource {
    abstract fun onProbeResult(status: Int, bitrate: Int)

    abstract fun onRtmpPublishStatusDeprecated(publishId: Int, status: Int)

    abstract fun onRtmpPublishStatus2(publishId: Int, status: Int, url: String)

    abstract fun onRtmpPublishWarningDeprecated(publishId: Int, warnCode: Int, msg: String)

    abstract fun onRtmpPublishWarning2(publishId: Int, warnCode: Int, msg: String, url: String)

    abstract fun onPublisherLossStatus(publishId: Int, result: Int, url: String)

    abstract fun onRtmpClientStatus(clientId: Int, status: Int, port: Int, ip: String, msg: String)

    abstract fun onSrtPublishStatus(publishId: Int, status: Int, url: String)

    abstract fun onSrtPublishWarning(publishId: Int, warnCode: Int, msg: String, url: String)

    abstract fun onSrtPublisherLossStatus(publishId: Int, result: Int, url: String)
}
