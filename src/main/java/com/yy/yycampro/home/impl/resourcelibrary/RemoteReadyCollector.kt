/*
 * Only a true readiness value, confirmed by the remote widget service also reporting ready, makes
 * the owning impl recover remote widgets and then verify the selected one. False values and a
 * missing service do nothing.
 */
package com.yy.yycampro.home.impl.resourcelibrary

import kotlinx.coroutines.flow.FlowCollector
import unnamed.ServiceAccessor

internal class RemoteReadyCollector(private val impl: ResourceLibraryServiceImpl) : FlowCollector<Boolean> {
    override suspend fun emit(isReady: Boolean) {
        if (isReady) {
            val service = ServiceAccessor.getRemoteWidgetService()
            if (service?.isRemoteWidgetReady() == true) {
                impl.recoveryRemoteWidget()
                impl.verifySelectRemoteWidget()
            }
        }
    }
}
