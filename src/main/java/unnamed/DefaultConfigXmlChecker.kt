/*
 * Fetches the update config from the CDN address chosen by retryIndex and falls back through the
 * entity's CDN list on failure. checkConfigPath reports a missing entity or an empty address to
 * the error listener. Otherwise it enqueues a RealCall whose ConfigXmlCallback receives this
 * checker. retryOrFail bumps retryIndex and calls checkConfigPath again until the index reaches
 * the size of the CDN list.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity
import okhttp3.Request
import okhttp3.internal.connection.RealCall

/**
 * 请求配置文件地址，可按 CDN 列表切换地址重试
 */
class DefaultConfigXmlChecker : ConfigXmlChecker {

    /**
     * 当前尝试下载的备份服务器下标
     */
    var retryIndex: Int = 0

    override fun checkConfigPath(updateEntity: UpdateEntity?, checker: UpdateCheckErrorListener) {
        // 1. 检查 UpdateEntity 本身
        updateEntity ?: run {
            Logger2.i("DefaultConfigXmlChecker", "updateEntity is null, return")
            checker.onCheckError("checkConfigPathXml updateEntity is null, return")
            return
        }

        val configPath = updateEntity.getCdnConfigPath(retryIndex)
        
        // 2. 检查 configPath
        if (!configPath.isNullOrEmpty()) {
            val client = NetworkConfigHolder.client
            // 构造请求
            val request: Request = Request.Builder().url(configPath).build()
            Logger2.i("DefaultConfigXmlChecker", "request:$request")
            val newCall = RealCall(client, request, false)
            newCall.enqueue(ConfigXmlCallback(this, updateEntity, checker, request))
        } else {
            Logger2.w("DefaultConfigXmlChecker", "configPath is empty!")
            checker.onCheckError("checkConfigPathXml configPath is empty!")
        }
    }

    companion object {
        fun retryOrFail(
            checker: DefaultConfigXmlChecker,
            mUpdateEntity: UpdateEntity,
            listener: UpdateCheckErrorListener,
            failCause: String
        ) {
            // 检查是否有更多的备用地址可以重试
            val realWitch = mUpdateEntity.cdnList?.size
            Logger2.w("DefaultConfigXmlChecker", "retry witchServer:" + checker.retryIndex + " retryTimes:" + realWitch)
            // retryTimes 有可能是 0 ，这样就不会进行内部重试了
            if (checker.retryIndex < (realWitch ?: 0)) {
                checker.retryIndex++
                // 尝试下一个
                checker.checkConfigPath(mUpdateEntity, listener)
                return
            }

            listener.onCheckError(failCause)
        }

        /**
         * 按 "}" 分割字符串，返回第二段，不存在时返回空串
         */
        fun String.lastSegment(): String {
            // Example: "a}b}c" gives "b". "a}" splits to ["a", ""], the trailing empty part is
            // dropped, and the result is "".
            val array =
                "\\}".toRegex().split(this).dropLastWhile { it.isEmpty() }

            val pattern = array
            return if (pattern.size > 1) pattern[1] else ""
        }
    }
}
