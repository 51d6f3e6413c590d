/*
 * All three properties are mutable and start as null, so they must be assigned after construction
 * and checked for null before use.
 */
package unnamed

import android.content.Context
import tv.athena.live.beauty.core.api.ILogDelegate

/** 通用配置：应用上下文、日志代理和组件应用 ID。 */
public class CommonConfig {
    /**
     * 应用上下文
     */
    public var applicationContext: Context? = null
    /** 
     * 日志代理对象
     */
    public var logDelegate: ILogDelegate? = null

    /** 
     * 组件应用 ID
     */
    public var compAppId: String? = null

    /**
     * Includes each field through its own toString.
     */
    override fun toString(): String {
        return "CommonConfig(applicationContext=$applicationContext, logDelegate=$logDelegate, compAppId=$compAppId)"
    }

}
