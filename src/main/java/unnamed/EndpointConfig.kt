package unnamed

/**
 * URL 配置管理类
 */
object EndpointConfig {

    /**
     * Primary 环境服务器地址
     */
    @JvmField
    val primaryEndpoint: String = UrlConfigHolder.getInstance().primaryServerUrl()

    /**
     * Secondary 环境服务器地址
     */
    @JvmField
    val secondaryEndpoint: String = UrlConfigHolder.getInstance().secondaryServerUrl()
}
