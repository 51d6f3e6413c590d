/*
 * Holds the customer-service red-dot flag and an unread-count message. Red-dot observation starts
 * on the IO scope when an instance is built, and delete and query requests are launched there
 * without waiting.
 */
package com.yy.yycampro.person.main.person.customerservice

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientCustomerService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import unnamed.CoroutineScopes

internal class CustomerServiceManager {
    val redDotState = MutableStateFlow(false)
    val unreadMessageNum = Lpfm2ClientCustomerService.UserUnreadMessageNumUnicast()

    init {
        CoroutineScopes.ioScope.launch {
            observeRedDot()
        }
    }

    fun deleteCustomerServiceRedDot() {
        CoroutineScopes.ioScope.launch {
            deleteRedDot()
        }
    }

    fun queryCustomerServiceRedDot() {
        CoroutineScopes.ioScope.launch {
            queryRedDot()
        }
    }
}
