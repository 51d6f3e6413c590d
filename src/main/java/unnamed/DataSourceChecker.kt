/*
 * Checks whether the provider takes the given effect type from the server, and logs the
 * answer before returning it.
 */
package unnamed

object DataSourceChecker {
    @JvmStatic
    fun isServerDataSource(provider: StateProvider, dataType: EffectType2): Boolean {
        val result = provider.getEffectStatus(dataType) == EffectSource.Server
        BeautyLog.logInfo("Utils", "checkDataSourceServer dataType:$dataType, result:$result")
        return result
    }
}
