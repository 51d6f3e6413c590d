/*
 * Implements AxisPointBuilder for ITranslateService: each buildAxisPoint call returns a new
 * TranslateServiceImpl, ignoring clazz.
 */
package com.yy.yycampro.baselib.api.translate

import com.yy.yycampro.home.impl.translate.TranslateServiceImpl
import unnamed.AxisPointBuilder

class `ITranslateService$$AxisBinder`: AxisPointBuilder<ITranslateService> {

    override fun buildAxisPoint(clazz: Class<ITranslateService>): ITranslateService {
        return TranslateServiceImpl()
    }
}
