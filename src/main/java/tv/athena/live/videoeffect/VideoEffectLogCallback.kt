/*
 * Passes each native filter log message to Logs at debug level, whatever level the native side
 * reports.
 */
package tv.athena.live.videoeffect

import com.orangefilterpub.OrangeFilter

import unnamed.Logs

class VideoEffectLogCallback : OrangeFilter.OFP_LogListener {
    override fun logCallBackFunc(message: String) {
        Logs.Logger2.debug(message)
    }

    override fun logCallBackFunc2(message: String, level: Int) {
        Logs.Logger2.debug(message)
    }
}
