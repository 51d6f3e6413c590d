/*
 * Recycles byte arrays keyed by exact size. getBuffer returns a cached array of that size or
 * allocates a new one, and releaseBuffer puts it back on a per-size free list within count and
 * byte limits. Each issued array is tracked in arrayGenerations; clear forgets all tracking, so
 * arrays issued before a clear are dropped when released. Reused arrays keep their old contents.
 * All public methods lock the pool, and the counters are statistics only.
 */
package unnamed

import java.util.ArrayDeque
import java.util.IdentityHashMap

class ByteArrayPool {
	val freeLists = LinkedHashMap<Int, ArrayDeque<ByteArray>>()
	val arrayGenerations = IdentityHashMap<ByteArray, Long>()
	var pooledArrayCount = 0
	var pooledBytes = 0
	var clearGeneration = 0L
	var inUseBytes = 0L
	var peakInUseBytes = 0L
	var peakPooledBytes = 0
	var hitCount = 0L
	var missCount = 0L
	var droppedCount = 0L
	var allocCount = 0L
	var allocatedBytes = 0L

	@Synchronized
	fun getBuffer(size: Int): ByteArray {
		require(size >= 0)
		val buffers = freeLists[size]
		val cachedBuffer = buffers?.pollFirst()
		if (cachedBuffer != null) {
			pooledArrayCount -= 1
			pooledBytes -= cachedBuffer.size
			// Empty size classes are removed, so every entry left in freeLists holds at least one
			// array.
			if (buffers.isEmpty()) {
				freeLists.remove(size)
			}
			hitCount++
			arrayGenerations[cachedBuffer] = clearGeneration
			inUseBytes += cachedBuffer.size.toLong()
			peakInUseBytes = maxOf(peakInUseBytes, inUseBytes)
			return cachedBuffer
		}
		missCount++
		val newBuffer = ByteArray(size)
		allocCount++
		allocatedBytes += size.toLong()
		arrayGenerations[newBuffer] = clearGeneration
		inUseBytes += size.toLong()
		peakInUseBytes = maxOf(peakInUseBytes, inUseBytes)
		return newBuffer
	}

	@Synchronized
	fun clear() {
		clearGeneration++
		freeLists.clear()
		arrayGenerations.clear()
		pooledArrayCount = 0
		pooledBytes = 0
		inUseBytes = 0L
	}

	/**
	 * Evicts from the size class that was first inserted into the LinkedHashMap, which is not
	 * necessarily the oldest array overall; it runs under the lock held by releaseBuffer.
	 */
	private fun evictOldest(): Boolean {
		val iterator = freeLists.iterator()
		if (!iterator.hasNext()) {
			return false
		}

		val (_, buffers) = iterator.next()
		val evictedBuffer = buffers.pollFirst() ?: return false
		pooledArrayCount -= 1
		pooledBytes -= evictedBuffer.size
		if (buffers.isEmpty()) {
			iterator.remove()
		}
		return true
	}

	@Synchronized
	fun releaseBuffer(buffer: ByteArray) {
		// Arrays that were never issued, were already released, or were issued before a clear are
		// not in the map and are counted as dropped without changing inUseBytes.
		val generation = arrayGenerations.remove(buffer)
		if (generation == null) {
			droppedCount++
			return
		}
		inUseBytes -= buffer.size.toLong()
		if (generation != clearGeneration) {
			droppedCount++
			return
		}
		// 单个数组最大 32MB
		if (buffer.size == 0 || buffer.size > 33554432) {
			droppedCount++
			return
		}

		val sameSizeBuffers = freeLists[buffer.size]
		val sameSizeBufferCount = sameSizeBuffers?.size ?: 0
		// At most two arrays of any one size are kept, so a third release of that size is dropped.
		if (sameSizeBufferCount >= 2) {
			droppedCount++
			return
		}
		// 池中最多 24 个数组、总计 32MB，超出时淘汰最早的缓存
		while (pooledArrayCount >= 24 || pooledBytes.toLong() + buffer.size > 33554432L) {
			if (!evictOldest()) {
				droppedCount++
				return
			}
		}

		freeLists.getOrPut(buffer.size, ::ArrayDeque).addLast(buffer)
		pooledArrayCount += 1
		pooledBytes += buffer.size
		peakPooledBytes = maxOf(peakPooledBytes, pooledBytes)
	}
}
