/*
 * Implements AxisPointBuilder for IPrivacyService: each buildAxisPoint call returns a new
 * PrivacyImpl, ignoring clazz.
 */
package com.yy.yycampro.baselib.api.privacy

import com.yy.yycampro.home.impl.privacy.PrivacyImpl
import unnamed.AxisPointBuilder

/**
 * @Description: PrivacyService AxisBinder
 */
class `IPrivacyService$$AxisBinder` : AxisPointBuilder<IPrivacyService> {
    override fun buildAxisPoint(clazz: Class<IPrivacyService>): IPrivacyService {
        return PrivacyImpl()
    }
}
