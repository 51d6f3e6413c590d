/*
 * Feeds the login service's uid flow into loginUidCollector for the fragment; if either lookup
 * gives null, it returns without collecting.
 */
package com.yy.yycampro.home.main.ui.debug

import com.yy.yycampro.baselib.api.login.ILoginService
import kotlinx.coroutines.flow.collectLatest
import tv.athena.core.axis.Axis

suspend fun collectLoginUid(fragment: DebugViewFragment) {
    Axis.b(ILoginService::class.java)?.uidFlow()?.collectLatest(loginUidCollector(fragment))
}
