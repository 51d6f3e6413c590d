/*
 * Implements AxisPointBuilder for ILoginService: each buildAxisPoint call returns a new
 * LoginServiceImpl, ignoring clazz.
 */
package com.yy.yycampro.baselib.api.login

import com.yy.yycampro.login.impl.LoginServiceImpl
import unnamed.AxisPointBuilder

/**
 * @Description: LoginService AxisBinder
 */
class `ILoginService$$AxisBinder` : AxisPointBuilder<ILoginService> {
    override fun buildAxisPoint(clazz: Class<ILoginService>): ILoginService {
        return LoginServiceImpl()
    }
}
