/*
 * Starts the data platform's case recording for the main process. The recording SDK itself is not
 * part of this program, so this only records that the app asked for it.
 */
package com.yy.yycampro

import android.content.Context
import com.yy.yycampro.baselib.api.app.IRecordCaseService
import tv.athena.klog.api.KLog

class RecordCaseManager : IRecordCaseService {

    override fun initRecordCase(context: Context) {
        KLog.i(TAG, "initRecordCase: ${context.packageName}")
    }

    private companion object {
        const val TAG = "RecordCaseManager"
    }
}
