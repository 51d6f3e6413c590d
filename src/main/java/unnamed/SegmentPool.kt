/*
 * Lock-free pool of recycled segments, with the bucket chosen by thread id. Each bucket is an
 * atomic linked stack that is locked briefly by swapping in emptySegment. Under contention a new
 * segment is allocated, or the segment being recycled is dropped.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference

/**
 * A collection of unused segments.
 */
internal object SegmentPool {
  /** 用作桶锁标记的空 Segment。 */
  private val emptySegment = BufferSegment2(ByteArray(0), 0, 0, false, false)

  /**
   * Rounds down to a power of two so that hash can mask the thread id; 4 processors give
   * highestOneBit(7) = 4, and 6 give highestOneBit(11) = 8.
   */
  private val bucketCount = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1)

  private val buckets: Array<AtomicReference<BufferSegment2?>> =
    Array(bucketCount) { AtomicReference<BufferSegment2?>() }

  /**
   * 尝试回收 Segment 并将其放入对象池。
   * Segment 必须没有前置和后置；共享的 Segment 不会被回收。
   */
  @JvmStatic
  fun recycle(segment: BufferSegment2) {
    require(segment.next == null && segment.prev == null)
    if (segment.shared) return // 共享的 Segment 不回收。

    val index = hash()
    val bucket: AtomicReference<BufferSegment2?> = buckets[index]
    val oldSegment = bucket.getAndSet(emptySegment)
    if (oldSegment === emptySegment) return // 桶正被其他线程占用。

    // 如果桶中的数组已满，则去掉此数据段。
    // 桶头 Segment 的 limit 记录桶中已缓存的字节数。
    val bucketSize = oldSegment?.limit ?: 0
    if (bucketSize >= 64 * 1024) {
      bucket.set(oldSegment)
      return
    }

    segment.next = oldSegment
    segment.pos = 0
    // Each pooled segment counts as 8192 bytes, so the head's limit grows 8192, 16384 and so on,
    // and the 64 KiB cap holds eight segments.
    segment.limit = bucketSize + 8192

    bucket.set(segment)
  }

  /** 从池中取出一个 Segment；桶为空或被占用时新建一个。 */
  @JvmStatic
  fun take(): BufferSegment2 {
    val index = hash()
    val bucket: AtomicReference<BufferSegment2?> = buckets[index]
    val first = bucket.getAndSet(emptySegment)

    if (first === emptySegment) {
      // 桶正被其他线程占用，新建一个 Segment。
      return BufferSegment2()
    }

    if (first == null) {
      // 桶为空。释放锁并新建一个 Segment。
      bucket.set(null)
      return BufferSegment2()
    }

    // 从头部去掉首个 Segment。
    bucket.set(first.next)
    first.next = null
    // limit only served as the bucket's byte tally, so it is reset here; pos was already zeroed in
    // recycle.
    first.limit = 0

    return first
  }

  /** 按当前线程 id 选择桶。 */
  private fun hash() = (Thread.currentThread().id and (bucketCount - 1).toLong()).toInt()
}
