/*
 * Service that sets up the app's record-case support at startup (YYCamProApp calls initRecordCase
 * in the main process).
 */
package com.yy.yycampro.baselib.api.app

import android.content.Context

interface IRecordCaseService {
    fun initRecordCase(context: Context)
}
