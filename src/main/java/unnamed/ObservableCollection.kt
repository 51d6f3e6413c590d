/*
 * Keeps a list snapshot of items in a StateFlow and announces additions and removals on shared
 * flows. Each change builds a new list, so collectors always see a fresh value. Subclasses decide
 * identity through findExisting, which returns the stored match or null.
 */
package unnamed

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

abstract class ObservableCollection<T> {
    val itemsState = MutableStateFlow<List<T?>>(ArrayList())
    val items: MutableStateFlow<List<T?>> = itemsState

    // 事件流：添加、移除、清除
    val addedEvents: MutableSharedFlow<T?> = MutableSharedFlow(extraBufferCapacity = Channel.UNLIMITED)
    val removedEvents: MutableSharedFlow<T?> = MutableSharedFlow(extraBufferCapacity = Channel.UNLIMITED)
    val clearedEvents: MutableSharedFlow<Any?> = MutableSharedFlow()
    val size2: Int
        get() = itemsState.value.size

    fun add(item: T?) {
        val current = itemsState.value
        // 保序添加
        val existing = findExisting(item)
        // A duplicate, as judged by findExisting, is ignored: no event is emitted and the list
        // does not change.
        if (existing == null) {
            addedEvents.tryEmit(item)
            val newList = mutableListOf<T?>()
            newList.addAll(current)
            newList.add(item)
            itemsState.tryEmit(newList)
        }
    }

    fun remove(item: T?) {
        val current = itemsState.value

        val existingItem = findExisting(item)
        if (existingItem != null) {
            // 在事件流中发射
            removedEvents.tryEmit(existingItem)

            val newList = mutableListOf<T?>()

            // 在 ObservableCollection 具体实现中写对应业务的 equal

            newList.addAll(current)
            // Removes the stored match rather than the argument, so a subclass can match by key
            // while the exact stored object leaves the list.
            newList.remove(existingItem)
            itemsState.tryEmit(newList)
        }
    }

    abstract fun findExisting(existing: T?): T?

    fun clear() {
        val current = items.value
        // Each item is announced on removedEvents before the empty list is published.
        for (item in current) {
            removedEvents.tryEmit(item)
        }
        itemsState.tryEmit(ArrayList())
    }
}
