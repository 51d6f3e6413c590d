/*
 * Lookup helpers that turn a missing registry entry into a failure through throwNotRegistered,
 * which receives the requested name and a registry snapshot.
 */
package unnamed

/** 按名获取，注册表中不存在该名则抛带清晰上下文的错误。 */
internal fun ComponentRegistry.requireByName(context: LookupContext, name: String): FeatureHandle =
    featureOrNull(context, name) ?: throwNotRegistered(name, snapshot())

/** 按工厂 + 来源对象获取，注册表中不存在则抛带清晰上下文的错误。 */
internal fun ComponentRegistry.requireByInstance(
    factory: FactoryKey,
    instance: Any
): FactoryHandle = factoryOrNull(factory, instance)
    ?: run {
        // For instance lookups, the reported name is the instance's class name.
        val instanceClass = instance::class
        val registryClass = snapshot()
        // 类名取不到时退回 KClass 的字符串形式
        throwNotRegistered(instanceClass.simpleName ?: instanceClass.toString(), registryClass)
    }
