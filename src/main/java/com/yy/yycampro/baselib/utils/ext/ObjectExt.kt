/*
 * URL helper: appends query parameters to a URL, keeping any query it already has.
 */
package com.yy.yycampro.baselib.utils.ext

import android.net.Uri

object ObjectExt {
    @JvmStatic
    fun appendQuery(url: String, params: Map<String, String>): String {
        val builder = Uri.parse(url).buildUpon()
        for ((key, value) in params) builder.appendQueryParameter(key, value)
        return builder.build().toString()
    }
}
