/*
 * A factory function object that returns a new AppRuntime on every call.
 */
package tv.athena.live.beauty.ui.bridge

import unnamed.AppRuntime

internal object AppRuntimeInitializer : () -> AppRuntime {
    override fun invoke(): AppRuntime {
        return AppRuntime()
    }
}
