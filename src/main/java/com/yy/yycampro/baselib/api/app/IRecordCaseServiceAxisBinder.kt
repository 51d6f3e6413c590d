/*
 * Provides IRecordCaseService by constructing a new RecordCaseManager each time buildAxisPoint is
 * called.
 */
package com.yy.yycampro.baselib.api.app

import com.yy.yycampro.RecordCaseManager
import unnamed.AxisPointBuilder

class `IRecordCaseService$$AxisBinder` : AxisPointBuilder<IRecordCaseService> {

    override fun buildAxisPoint(c: Class<IRecordCaseService>): IRecordCaseService {
        return RecordCaseManager()
    }
}
