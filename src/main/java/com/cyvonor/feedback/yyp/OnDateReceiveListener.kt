/*
 * Receives the data of one protocol service type (FeedBackProtocolProcessor.subscribe).
 */
package com.cyvonor.feedback.yyp

interface OnDateReceiveListener {
    val serviceAppId: Int

    fun onDateReceive(svcType: Int, data: ByteArray?)
}
