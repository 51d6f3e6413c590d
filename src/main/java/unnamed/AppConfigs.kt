/*
 * The app's ids and keys, built once on first use (ServiceProvider2 kind 5 makes the DefaultConfig).
 * The text values are placeholders for the ones issued to the app.
 */
package unnamed

object AppConfigs {
    open class DefaultConfig {
        /** The pay platform id; a non-positive one leaves pay unconfigured. */
        @JvmField val platformId = 1
        val appId get() = platformId
        val serverType = 0
        val appKey get() = appKey()
        val config get() = this

        fun appId() = "YOUR_APP_ID"
        fun appKey() = "YOUR_APP_KEY"
        fun appSecret() = "YOUR_APP_SECRET"
        fun tag() = "YOUR_HIIDO_TAG"
        fun hiidoAppKey() = "YOUR_HIIDO_APP_KEY"
        fun privacyAppkey() = "YOUR_PRIVACY_APP_KEY"
        fun getPlatformId() = platformId
        fun getUsedChannel() = 10002
    }

    @Suppress("UNCHECKED_CAST")
    @JvmField
    val lazyConfig = lazy(ServiceProvider2(5)) as Lazy<DefaultConfig>
    const val isOverSea = false

    @JvmStatic fun getConfig() = lazyConfig.value
    @JvmStatic fun getInstance() = lazyConfig.value
    @get:JvmName("config") val config get() = lazyConfig.value
    @get:JvmName("instance") val instance get() = lazyConfig.value
    val tkLiveConfig get() = lazyConfig.value
}

typealias AppConfig = AppConfigs
