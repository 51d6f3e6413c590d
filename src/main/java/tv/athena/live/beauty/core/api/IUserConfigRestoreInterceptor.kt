/*
 * Hook the host implements to decide, with suspending work if needed, whether a stored user config
 * item may be restored, answering with a Boolean for each item.
 */
package tv.athena.live.beauty.core.api

import unnamed.UserConfigRestoreItem

/**
 * 拦截 恢复用户配置数据恢复
 */
interface IUserConfigRestoreInterceptor {
    suspend fun canRestoreUserConfigItem(context: UserConfigRestoreItem): Boolean
}
