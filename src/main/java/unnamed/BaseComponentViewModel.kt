/*
 * Base view model that holds at most one IComponent reference and offers overridable hooks for
 * binding, data initialisation, user switches and config updates. By default the hooks only log or
 * do nothing.
 */
package unnamed

import tv.athena.live.base.arch.IComponent

open class BaseComponentViewModel<T : IComponent> : IComponentViewModel {

    companion object
    
    @JvmField
    var component: T? = null

    open fun onBind() {}

    open fun onUnbind() {}

    @Suppress("UNCHECKED_CAST")
    open fun setComponent(component: IComponent) {
        this.component = component as T
    }

    open fun clearComponent() {
        this.component = null
    }

    open suspend fun initDataComponentHandle() {
        BeautyLog.logInfo("BaseComponentViewModel", "[$this][initDataComponentHandle]")
    }

    open fun getDataList(): List<Any?>? {
        return null
    }

    /**
     * The first parameter is the uid before the change and the second the uid after it; either may
     * be null.
     */
    open fun onUserChange(laseUid: Long?, afterUid: Long?) {
        BeautyLog.logInfo(
            "BaseComponentViewModel",
            "[$this][onUserChange] beforeUid:$laseUid, afterUid:$afterUid"
        )
    }

    open fun updateComponentUserConfig() {
        BeautyLog.logInfo("BaseComponentViewModel", "[$this][updateComponentUserConfig]")
    }
}
