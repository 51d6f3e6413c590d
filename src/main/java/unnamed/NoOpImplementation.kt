package unnamed

/**
 * 不执行任何操作的实现。
 */
internal class NoOpImplementation : PluginMarker
