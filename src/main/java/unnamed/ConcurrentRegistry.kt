/*
 * Wraps a single public concurrent map whose keys and values are Any.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * 并发注册表：基于 ConcurrentHashMap 的注册表实现，支持多线程安全访问。
 */
internal class ConcurrentRegistry<T> {
    val entries = ConcurrentHashMap<Any, Any>()
}
