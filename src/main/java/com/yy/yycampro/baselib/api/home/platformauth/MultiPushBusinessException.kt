/*
 * A multi-push server reply with a business error code; the message is the server's text.
 * DEFINED_CODES lists the codes whose server text may be shown to the user as it is; no code has
 * been agreed on yet, so every error shows the generic text.
 */
package com.yy.yycampro.baselib.api.home.platformauth

class MultiPushBusinessException(val code: Int, message: String?) : Exception(message) {
    companion object {
        val DEFINED_CODES: Set<Int> = emptySet()
    }
}
