/*
 * Builds the HTTPS address that an update check for a given package is sent to. getCheckUrl asks
 * getBaseUrl for the scheme plus host, then appends the check path with the package name in place
 * of the placeholder. The host depends on the global debug flag and, outside debug mode, on the
 * running app's package name, which is looked up in the per-package host map and falls back to
 * URL_HOST_RELEASE. The setting appupdate.base.url, when given, names the server instead.
 */
package unnamed

import android.text.TextUtils

object UpdateUrls
{
    @JvmStatic
    fun getCheckUrl(pkgName: String): String {
        return getBaseUrl() + API_CHECK.replace(PLACEHOLDER_PACKAGE, pkgName)
    }


    @JvmStatic
    fun getBaseUrl(): String {
        // The setting appupdate.base.url (a system property, scheme plus host) takes the place of
        // the update server.
        System.getProperty("appupdate.base.url")?.let { return it }
        return if (AppGlobals.debugMode) {
            URL_HTTPS + URL_HOST_TEST
        } else {
            TextUtils.isEmpty("")
            if ("cn".equals("cn", ignoreCase = true)) {
                return URL_HTTPS + URL_HTTP_CN.getOrDefault(
                    AppGlobals.getAppContext().getPackageName(),
                    URL_HOST_RELEASE
                )
            }
            URL_HTTPS + URL_HOST_IRELEASE
        }
    }

    private const val URL_HOST_RELEASE: String = "up.updates.example"
    private const val URL_HOST_IRELEASE: String = "iup.updates.example"
    private const val URL_HOST_TEST: String = "test-up.updates.example"
    private const val URL_HTTPS: String = "https://"
    @JvmField
    val URL_HTTP_CN: Map<String, String> = mapOf(
        "com.duowan.mobile" to "app1-up.updates.example",
        "com.baidu.baizhan.client" to "app2-up.updates.example",
        "com.bdgame.assist" to "app3-up.updates.example",
        "com.yy.dreamer" to "app4-up.updates.example",
        "com.yy.yomi" to "app5-up.updates.example",
        "com.yy.android.udbsec" to "app6-up.updates.example",
        "com.yy.mshowpro" to "app7-up.updates.example",
        "com.example.appupdatehelper" to "up.updates.example",
        "com.yy.yyvoicetool" to "app9-up.updates.example"
    )
    private const val PLACEHOLDER_PACKAGE: String = "PACKAGE"
    private const val API_CHECK: String = "/api/check/$PLACEHOLDER_PACKAGE/check4update"
}
