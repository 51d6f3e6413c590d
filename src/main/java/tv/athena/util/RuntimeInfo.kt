/*
 * Facts about the running app that the SDK parts read. b is the package name, which metric
 * reports put between the product id and the uri.
 */
package tv.athena.util

import unnamed.AppContextHolder

object RuntimeInfo {
    val b: String
        get() = AppContextHolder.appContext.packageName
}
