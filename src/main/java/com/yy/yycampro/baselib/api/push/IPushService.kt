/*
 * Push contract: preInit and init take a Context, login takes a uid and token, and logout takes
 * the uid as a String.
 */
package com.yy.yycampro.baselib.api.push

import android.content.Context

interface IPushService {


    fun preInit(ctx: Context)

    fun init(ctx: Context)

    fun login(yyUid: Long, tokenType: Int = 0, token: String)

    fun logout(yyUid: String)

    companion object {
    }

}
