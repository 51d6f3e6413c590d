/*
 * Checks whether the provider builds a loaded source for the given effect type, and logs the
 * answer before returning it.
 */
package unnamed

object DataSourceChecker {
    @JvmStatic
    fun isServerDataSource(provider: StateProvider, dataType: EffectType2): Boolean {
        val result = provider.buildTask(dataType) is EffectSource.Loaded
        BeautyLog.logInfo("Utils", "checkDataSourceServer dataType:$dataType, result:$result")
        return result
    }
}
