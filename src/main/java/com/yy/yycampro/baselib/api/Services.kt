/*
 * Shortcuts to the login and VIP services found through the service lookup; null when the service
 * is not registered.
 */
package com.yy.yycampro.baselib.api

import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.api.vip.IVipService
import unnamed.AxisCenter

fun loginService(): ILoginService? = AxisCenter.serviceLookup.getService(ILoginService::class.java)

fun vipService(): IVipService? = AxisCenter.serviceLookup.getService(IVipService::class.java)
