package tv.athena.live.api

/**
 * Builds a component instance for its class; generated as `<Api>$$ComponentProvider`.
 */
interface IComponentProvider<T> {
    fun buildImpl(clazz: Class<T>): T
}
