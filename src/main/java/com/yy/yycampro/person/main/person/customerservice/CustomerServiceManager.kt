/*
 * Holds the customer-service red-dot flag and an unread-count message. Red-dot observation starts
 * on the IO scope when an instance is built, and delete and query requests are launched there
 * without waiting.
 */
package com.yy.yycampro.person.main.person.customerservice

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientCustomerService
import com.yy.yycampro.baselib.utils.pb.PbService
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

    // The unread-count unicast of the customer service turns the red dot on while messages wait.
    private fun observeRedDot() = PbService.register(URI_UNREAD_UNICAST, SERVICE_TYPE, unreadMessageNum) {
        (it as? Lpfm2ClientCustomerService.UserUnreadMessageNumUnicast)?.let { msg ->
            unreadMessageNum.num = msg.num
            redDotState.value = msg.num > 0
        }
    }

    // Opening the customer service reads the messages, so the dot goes off until the next unicast.
    private fun deleteRedDot() {
        unreadMessageNum.num = 0
        redDotState.value = false
    }

    private fun queryRedDot() {
        redDotState.value = unreadMessageNum.num > 0
    }

    private companion object {
        const val SERVICE_TYPE = 2037
        const val URI_UNREAD_UNICAST = 1
    }
}
