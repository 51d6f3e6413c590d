/*
 * Turns gesture events into per-resource play queues. onGesture launches a coroutine on the IO
 * scope, and enqueueEventToQueue then looks up the resources mapped to the event type on the main
 * thread. For gestures, it applies a per-event-type cooldown. It then appends one PlayTask per
 * matched resource to that resource's FIFO and returns the keys whose loop must be started.
 * queues, activeKeys, cooldownUntil and eventSeq are shared and changed under queueMutex. The
 * released flag is checked both before and inside that lock.
 */
package com.yy.yycampro.home.main.resourcelibrary.gestureevent

import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.PlayInfo
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.ServiceFactory
import java.util.LinkedList
import java.util.Queue

/**
 * 接收手势等资源事件，按资源键维护播放任务队列。
 */
class ResourceEventQueueManager : GestureEventCenter.Listener {

    // region PlayTask

    /**
     * 事件来源：用户手势或平台下发。
     */
    enum class EventSource {
        Gesture,
        Platform,
    }

    /**
     * Every task created from one event carries the same arrivalSeq, so tasks in different queues
     * can be matched back to one event.
     */
    data class PlayTask(
        val eventType: Int,
        val eventSource: EventSource,
        val resource: ResourceItem,
        val delayMs: Long,
        val showTimeMs: Long,
        val arrivalSeq: Long,
    )

    // endregion

    // region class state

    data class ResourceKey(
        val type: Int,
        val id: Long,
    )

    /** 每个 [ResourceKey] 一条 FIFO。 */
    private val queues = mutableMapOf<ResourceKey, Queue<PlayTask>>()

    /**
     * 已启动播放循环的资源键（在 [queueMutex] 内登记），用于判断是否需要拉起新的循环。
     */
    private val activeKeys = mutableSetOf<ResourceKey>()

    /**
     * Guards queues, activeKeys, cooldownUntil and eventSeq, which are plain non-thread-safe
     * collections and fields.
     */
    private val queueMutex = Mutex()

    /**
     * SupervisorJob keeps one failing event coroutine from cancelling the others. The scope is
     * created on the first onGesture.
     */
    private val scope by lazy { CoroutineScope(Dispatchers.IO + SupervisorJob()) }

    private val gestureEvent by lazy { GestureEventCenter() }

    /** 手势监听的注册与释放状态。 */
    private var registered = false

    /**
     * Volatile because it is read from IO coroutines outside any lock as well as inside
     * synchronized and the mutex.
     */
    @Volatile
    private var released = false

    // endregion

    // region gesture

    init {
        KLog.i(TAG, "init called")
        // The guard makes registration happen at most once and never after release.
        synchronized(this) {
            if (released) {
                KLog.w(TAG, "registerGestureEvents: skipped, already released")
                return@synchronized
            }
            if (registered) {
                KLog.w(TAG, "registerGestureEvents: skipped, already registered")
                return@synchronized
            }
            KLog.i(TAG, "registerGestureEvents called")
            gestureEvent.addListener(this)
            registered = true
        }
    }

    override fun onGesture(eventType: Int) {
        KLog.d(TAG, "onGestureEvent: gestureType=$eventType")
        // Each gesture runs in its own coroutine, so concurrent events are enqueued in the order
        // they win queueMutex, not strictly in arrival order.
        scope.launch {
            enqueueEventToQueue(eventType, EventSource.Gesture)
        }
    }

    // endregion

    // region enqueue event to queue

    /**
     * 将本次事件命中的资源逐个入队为 [PlayTask]，返回需要新启动播放循环的资源键。
     */
    private suspend fun enqueueEventToQueue(
        eventType: Int,
        eventSource: EventSource,
    ): List<ResourceKey> {
        if (released) {
            KLog.w(TAG, "enqueueEventToQueue ignored: manager released, eventType=$eventType, source=$eventSource")
            return emptyList()
        }
        // This lock-free fast path avoids the main-thread hop for gestures still cooling down.
        // acceptGesture repeats the check under the lock, which is the deciding one.
        if (eventSource == EventSource.Gesture && isGestureInCooldown(eventType)) {
            return emptyList()
        }
        // A missing service or an unmapped event type yields an empty list. toList takes a
        // snapshot, so later changes to the map do not affect this event.
        val matched = withContext(Dispatchers.Main.immediate) {
            val resourceLibRegister = ServiceFactory.getService(IResourceLibraryService::class.java)
            resourceLibRegister?.eventToResourceMap?.get(eventType)?.toList() ?: emptyList()
        }
        queueMutex.withLock {
            // Checked again because release may happen while the coroutine was suspended on the
            // main thread or waiting for the lock.
            if (released) {
                KLog.w(TAG, "enqueueEventToQueue ignored: manager released, eventType=$eventType, source=$eventSource")
                return emptyList()
            }
            if (matched.isEmpty()) {
                KLog.d(TAG, "enqueueEventToQueue ignored: no matched resources, eventType=$eventType")
                return emptyList()
            }
            if (eventSource == EventSource.Gesture) {
                // Only gestures go through the cooldown; Platform events are always queued.
                if (!acceptGesture(eventType, matched)) return emptyList()
            }
            // The sequence is incremented once per accepted event, not once per resource.
            val nextArrivalSeq = eventSeq + 1L
            eventSeq = nextArrivalSeq
            val startKeys = mutableListOf<ResourceKey>()
            for (resource in matched) {
                val thisPlayInfo: PlayInfo? = resource.playInfo
                if (thisPlayInfo == null) {
                    KLog.w(TAG, "enqueueEventToQueue ignored: no play info, resourceItem=$resource")
                    continue
                }
                val delayTime = thisPlayInfo.delayTime.toLong()
                val showTime = thisPlayInfo.showTime.toLong()
                val playTask = PlayTask(
                    eventType = eventType,
                    eventSource = eventSource,
                    resource = resource,
                    delayMs = delayTime,
                    showTimeMs = showTime,
                    arrivalSeq = nextArrivalSeq,
                )
                // The key combines type value and id, so items of different types with equal ids
                // get separate queues.
                val key = ResourceKey(resourceTypeOf(resource), resource.id)
                val queue = queues.getOrPut(key) { LinkedList() }
                // Only the first task for an inactive key reports it for starting a loop. Later
                // tasks only append, until clearResourceState removes the key.
                if (key !in activeKeys) {
                    KLog.i(TAG, "enqueueEventToQueue: will start loop queue soon: key:$key, task:$playTask")
                    activeKeys.add(key)
                    startKeys += key
                }
                queue.add(playTask)
                KLog.i(
                    TAG,
                    "enqueueEventToQueue: add play task to queue of $resource, queue size:${queue.size}"
                )
            }
            KLog.i(TAG, "enqueueEventToQueue: eventType=$eventType, source=$eventSource, seq=$nextArrivalSeq, matchedResources=$matched, startDrains=${startKeys.size}")
            return startKeys
        }
    }

    /** 每次入队事件递增的到达序号。 */
    private var eventSeq = 0L

    /** 手势事件冷却截止：key=eventType -> 在此时间戳之前的同类手势被忽略。 */
    private val cooldownUntil = mutableMapOf<Int, Long>()

    /**
     * Maps each ResourceItem subtype to its numeric ResourceType value for use in ResourceKey.
     */
    private fun resourceTypeOf(resource: ResourceItem): Int = when (resource) {
        is ResourceItem.TextItem -> ResourceType.TextType.value
        is ResourceItem.ImageItem -> ResourceType.ImageType.value
        is ResourceItem.WidgetItem -> ResourceType.WidgetType.value
        is ResourceItem.AudioItem -> ResourceType.AudioType.value
        is ResourceItem.VideoItem -> ResourceType.VideoType.value
    }

    /**
     * 同一 [eventType] 的手势去重：冷却期内返回 false；否则按命中资源中最大的 delayTime + showTime
     * 设置冷却截止并返回 true。
     */
    private fun acceptGesture(eventType: Int, matched: List<ResourceItem>): Boolean {
        // Example: matched windows 500+3000 and 0+1000 give 3500. At now=10000 the cooldown ends
        // at 13500, so a gesture at 12000 is rejected and one at 13500 is accepted. Negative sums
        // count as 0.
        val now = System.currentTimeMillis()
        val closeUntil = cooldownUntil[eventType] ?: 0L
        if (now < closeUntil) {
            KLog.i(TAG, "skip gesture: eventType=$eventType, now=$now, cooldownUntil=$closeUntil")
            return false
        }
        val maxWindowMs = matched.fold(0L) { acc, thisRes ->
            val pi = thisRes.playInfo
            if (pi == null) acc
            else maxOf(acc, (pi.delayTime + pi.showTime).coerceAtLeast(0).toLong())
        }
        val newCloseUntil = now + maxWindowMs
        cooldownUntil[eventType] = newCloseUntil
        KLog.d(TAG, "gestureAccepted: eventType=$eventType, windowMs=$maxWindowMs, cooldownUntil=$newCloseUntil")
        return true
    }

    /**
     * 在锁内读取冷却截止，快速判断手势是否处于冷却期。
     */
    private suspend fun isGestureInCooldown(eventType: Int): Boolean {
        // The time is read before waiting for the lock, so a long wait can only make the check
        // more lenient.
        val now = System.currentTimeMillis()
        val closeUntil = queueMutex.withLock { cooldownUntil[eventType] ?: 0L }
        val inCooldown = now < closeUntil
        if (inCooldown) {
            KLog.i(
                TAG,
                "skip gesture (fast-path): eventType=$eventType, now=$now, cooldownUntil=$closeUntil",
            )
        }
        return inCooldown
    }

    /**
     * 只清理 [queues] 与 [activeKeys]，不移除 [cooldownUntil] 中的条目。
     */
    private fun clearResourceState(key: ResourceKey) {
        // The next event for this key will mark it active again and report it for a new loop. The
        // cooldown is kept, so gestures stay throttled.
        queues.remove(key)
        activeKeys.remove(key)
        KLog.i(TAG, "clearResourceState: key=$key, remainQueues=${queues.size}")
    }

    // endregion

    companion object {
        /**
         * Also used by startUpResourceQueue so both log under one tag.
         */
        internal const val TAG = "ResourceEventQueueManager"
    }
}
