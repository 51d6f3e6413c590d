/*
 * Holds OAuth app settings (secret, id, key and redirect URI) as nullable fields exposed to Java
 * through @JvmField.
 */
package unnamed

class OauthConfig : BaseOptions() {

    /**
     * 应用 secret。
     */
    @JvmField
    var appSecret: String? = null
    /**
     * 应用 id。
     */
    @JvmField
    var appId: String? = null

    /**
     * 应用密钥。
     */
    @JvmField
    var appKey: String? = null
    /**
     * 回调地址
     */
    @JvmField
    var redirectUri: String? = null

    class Builder

    class Options
}
