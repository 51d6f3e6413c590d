/*
 * Small helpers for trace ids, hex dumps of bytes and turning IP text into InetAddress values.
 */
package com.yy.fastnet.util

import java.net.InetAddress
import java.util.UUID

object Util {
    const val HTTP_HEADER_TRACE_ID_HEADER = "x-traceid"

    fun genTraceid(): String {
        return UUID.randomUUID().toString() + "-" + System.nanoTime()
    }

    fun printByteArray(buffer : ByteArray) : String? {
        val sbuffer =StringBuffer()
        buffer.forEach {
            // Masking with 0xff turns signed bytes into 0..255; there is no zero padding, so bytes
            // 10 and -1 print as "a ff ".
            sbuffer.append(Integer.toHexString(it.toInt() and 0xff)).append(" ")
        }

         return sbuffer.toString()
    }

    fun textualIp2InetAddress(ips: List<String?>) =
        ips.map(InetAddress::getByName)
}
