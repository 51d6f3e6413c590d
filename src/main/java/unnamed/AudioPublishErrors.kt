/*
 * Raises AudioPublishStartException carrying the message and code for any non-zero result; zero
 * returns normally.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.audio.AudioPublishStartException

/**
 * Centralised throw for non-zero result codes of audio publish calls.
 * Returns on success so callers can use this as a single-line guard.
 */
internal object AudioPublishErrors {

    fun throwIfError(errorCode: Int, errorMsg: String) {
        if (errorCode != 0) {
            throw AudioPublishStartException(errorMsg, errorCode)
        }
    }
}
