/*
 * Picks a base URL for the running app by looking up its package name in one of two fixed maps.
 * The test map is used when isTest is true and the production map otherwise. The result is logged
 * with the package name and the flag before it is returned. The result is null when the package is
 * not listed.
 */
package unnamed

import android.content.Context
import android.util.Log

object HostProvider {
    // 正式环境（线上）
    @JvmField
    val HOST_URLS: Map<String, String> = mapOf(
        "com.yy.dreamer" to "https://alpha-pay.example",
        "com.yy.yomi" to "https://beta-pay.example",
        "com.duowan.mobile" to "https://gamma-pay.example",
        "com.baidu.baizhan.client" to "https://delta-pay.example",
        "com.bdgame.assist" to "https://epsilon-pay.example",
        "com.yy.luoxi" to "https://zeta-pay.example"
    )

    // 测试环境（测试用）
    @JvmField
    val TEST_HOST_URLS: Map<String, String> = mapOf(
        "com.yy.dreamer" to "https://alpha-pay-staging.example",
        "com.yy.yomi" to "https://beta-pay-staging.example",
        "com.duowan.mobile" to "https://gamma-pay-staging.example",
        "com.baidu.baizhan.client" to "https://delta-pay-staging.example",
        "com.bdgame.assist" to "https://epsilon-pay-staging.example",
        "com.yy.luoxi" to "https://zeta-pay-staging.example"
    )

    @JvmStatic
    fun findHostUrl(context: Context, isTest: Boolean): String? {
        // The map key is the application's package name, so an app that is not in the map gets
        // null from either map.
        val pkg = context.applicationInfo.packageName
        val hitUrl = if (isTest) {
            TEST_HOST_URLS[pkg]
        } else {
            HOST_URLS[pkg]
        }
        val builder = StringBuilder()
        builder.append("findHostUrl: pkg=")
        builder.append(pkg)
        builder.append(", isTest=")
        builder.append(isTest)
        builder.append(", hitUrl=")
        // The prefix and hitUrl are logged together, and hitUrl may be null here.
        Log.i("HostProvider", builder.append(hitUrl).toString())
        return hitUrl
    }
}
