/*
 * Implements AxisPointBuilder for IPersonService: each buildAxisPoint call returns a new
 * PersonServiceImpl, ignoring clazz.
 */
package com.yy.yycampro.baselib.api.person

import com.yy.yycampro.person.impl.person.PersonServiceImpl
import unnamed.AxisPointBuilder

/**
 * @Description: PersonService AxisBinder
 */
class `IPersonService$$AxisBinder` : AxisPointBuilder<IPersonService> {
    override fun buildAxisPoint(clazz: Class<IPersonService>): IPersonService {
        return PersonServiceImpl()
    }
}
