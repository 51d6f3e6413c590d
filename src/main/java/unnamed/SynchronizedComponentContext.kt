package unnamed

import tv.athena.live.base.arch.IComponentApi

class SynchronizedComponentContext(val owner: BeautyManager2) : ComponentManager() {
    val lock3 = Any()
    var initialized: Boolean = false

    override fun getScope(): ComponentScope {
        return owner
    }

    override fun getOtherInnerComponentApi(cls: Class<*>): IComponentApi? = synchronized(lock3) {
        return super.getOtherInnerComponentApi(cls)
    }

    override fun forEachEntry(function: (Mapping2<*, *>) -> Unit) = synchronized(lock3) {
        super.forEachEntry(function)
    }

    override fun getInnerComponentManager(): BeautyManager2 = owner

    companion object
}
