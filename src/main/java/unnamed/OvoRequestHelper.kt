/*
 * Helpers of the effect list requests: the server address of the channel for the environment, and
 * the result code report, which StatsReporter makes.
 */
package unnamed

import tv.athena.live.beauty.core.api.bean.BeautyEnv

object OvoRequestHelper {
    /** The channel's test host in the test environment, its product host otherwise. */
    fun getServerUrl(channelConfig: BeautyConfigBase, env: BeautyEnv): String =
        if (env is BeautyEnv.TestEnv) channelConfig.testHost else channelConfig.productHost

    fun getResultCode(result: ApiResult<*>?, typeNames: Array<String>): String = StatsReporter.buildParams(result, typeNames)

    fun reportRequest(time: Long, url: String, code: String, extra: HashMap<String, String>?) = StatsReporter.report(time, url, code, extra)
}
