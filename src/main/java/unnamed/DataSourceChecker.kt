/*
 * Checks whether the provider takes the given effect type from the server, and logs the
 * answer before returning it. A type that a list gives counts when its list came from the server;
 * the body effects, which no list of their own gives, count when they show (Default: the server's
 * whole-body effect has its package, or the lists have none).
 */
package unnamed

object DataSourceChecker {
    @JvmStatic
    fun isServerDataSource(provider: StateProvider, dataType: BeautyDataType): Boolean {
        val result = provider.getEffectStatus(dataType).let { it == EffectSource.Server || it == EffectSource.Default }
        BeautyLog.logInfo("Utils", "checkDataSourceServer dataType:$dataType, result:$result")
        return result
    }
}
