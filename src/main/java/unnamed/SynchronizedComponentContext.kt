package unnamed

/**
 * The component context of one beauty service; its owner is the service's beauty manager, which
 * points back at it.
 */
class SynchronizedComponentContext(val owner: BeautyManager) : ComponentManager() {

    init {
        owner.componentManager = this
    }

    /**
     * Hands on the panel entry of every component that offers one.
     */
    fun forEachMenuItem(block: (ItemWrapper) -> Unit) {
        forEachComponent { (it as? BeautyBaseComponent<*, *, *>)?.getDataProvider()?.let(block) }
    }

    companion object
}
