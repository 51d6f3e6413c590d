package unnamed

/**
 * Holds four caches that are all created together the first time LazyHolders is accessed. Two are
 * built on TextureActionDispatcher and two on LambdaDispatcher2, each with a different integer
 * argument.
 */
object LazyHolders {
    val firstLazy: ComponentLocator = createCache(TextureActionDispatcher(25))
    val secondLazy: ComponentLocator = createCache(TextureActionDispatcher(26))
    val firstState: QueryExecutor = createParamCache(LambdaDispatcher2(20))
    val secondState: QueryExecutor = createParamCache(LambdaDispatcher2(21))
}
