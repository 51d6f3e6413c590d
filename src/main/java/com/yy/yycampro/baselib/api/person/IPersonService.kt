/*
 * The person (settings) module for other modules: app update checks, opening the person screen or
 * the store page, and the customer service red dot.
 */
package com.yy.yycampro.baselib.api.person

import android.app.Activity
import kotlinx.coroutines.flow.StateFlow

interface IPersonService {
    fun initUpdate()
    fun openPersonActivity(activity: Activity)
    fun checkForceUpdate(activity: Activity)
    fun aboutUsCheckUpgrade(activity: Activity)
    fun openGoogle(activity: Activity)
    fun queryCustomerServiceRedDot()
    fun deleteCustomerServiceRedDot()
    fun getHasCustomerServiceRedDot(): StateFlow<Boolean>
}
