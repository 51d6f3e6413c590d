/*
 * Stands in as an external video source. Every lifecycle callback returns success without doing
 * anything, and the consumer given to onInitialize is not kept. The buffer type it reports is
 * always 2.
 */
package unnamed

import com.pelmezo.livesdk.ThunderExternalVideoSource
import com.pelmezo.livesdk.ThunderVideoFrameConsumer

internal class ExternalVideoSourceImpl : ThunderExternalVideoSource() {
    override fun onInitialize(consumer: ThunderVideoFrameConsumer): Boolean {
        return true
    }

    override fun onStart(): Boolean {
        return true
    }

    override fun onStop(): Boolean {
        return true
    }

    override fun getThunderVideoBufferType(): Int {
        return 2
    }

    override fun onDispose(): Boolean {
        return true
    }


}
