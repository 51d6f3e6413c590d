/*
 * Provides the market channel, read through ChannelReaderUtil from the app context, and caches a
 * non-empty result in memory so later reads skip the lookup.
 */
package unnamed

import android.text.TextUtils
import com.tencent.vasdolly.helper.ChannelReaderUtil
import tv.athena.klog.api.KLog

/**
 * <p> 应用信息获取工具类 </p>
 *
 * Application information acquisition utility class
 *
 */
object AppMetadataUtil {
    /**
     * Empty means not yet read. A failed or empty read leaves it empty, so the next access tries
     * again.
     */
    private var cachedChannel = ""

    /**
     * <p> 获取市场渠道号 </p>
     *
     * Get marketplace channel number
     *
     * @return The market channel number
     */
    @get:JvmName("marketChannel")
    val marketChannel: String
        get() {
            if (!TextUtils.isEmpty(cachedChannel)) {
                return cachedChannel
            } else {
                try {
                    cachedChannel = ChannelReaderUtil.getChannel(
                        ContextHolder.getAppContext()
                    )
                    KLog.i("AppMetadataUtil", "getMarketChannel: get market channel: $cachedChannel")
                } catch (e: Throwable) {
                    KLog.e("AppMetadataUtil", "getMarketChannel: $e")
                }
                if (TextUtils.isEmpty(cachedChannel)) {
                    KLog.i("AppMetadataUtil", "getMarketChannel: not get market channel")
                    // This fallback literal is returned but never cached.
                    return "offical"
                }
                return cachedChannel
            }
        }

    @JvmStatic fun getMarketChannel() = marketChannel
    @JvmStatic fun getChannel() = marketChannel
}
