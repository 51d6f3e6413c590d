/*
 * Represents one fixed-size byte block in a circular doubly linked chain, with readable bytes
 * between pos and limit. Segments can share a single array through share(), after which a shared
 * sink is never compacted, and only an owner segment accepts writes. writeTo moves bytes from this
 * segment's read side to a sink's write side, compacting the sink first when its tail lacks room.
 */
package unnamed

/**
 * 类说明：Segment表示一小段Buffer区域
 *
 */
class BufferSegment2 {
    @JvmField
    val data: ByteArray

    /**
     * 该段落是否独占，可读可写
     */
    @JvmField
    val owner: Boolean

    /**
     * 该段落是否可共享，可读不可写
     */
    @JvmField
    var shared: Boolean = false

    @JvmField
    var next: BufferSegment2? = null

    /**
     * Index of the first unread byte; bytes before it are already consumed.
     */
    @JvmField
    var pos: Int = 0

    /**
     * Index just past the last written byte, so limit - pos is the readable count.
     */
    @JvmField
    var limit: Int = 0

    @JvmField
    var prev: BufferSegment2? = null

    constructor() {
        data = ByteArray(SIZE)
        owner = true
        shared = false
    }

    constructor(data: ByteArray, pos: Int, limit: Int, shared: Boolean, owner: Boolean) {
        this.data = data
        this.pos = pos
        this.limit = limit
        this.shared = shared
        this.owner = owner
    }

    /**
     * 将当前段从链中移除，返回其后继（链中只有自身时为null）
     */
    fun pop(): BufferSegment2? {
        // A segment linked only to itself is the chain's last one, so null tells the caller the
        // chain is now empty.
        val result: BufferSegment2? = if (next === this) null else next
        prev!!.next = next
        next!!.prev = prev
        next = null
        prev = null
        return result
    }

    /**
     * 在当前段之后插入一个节点
     */
    fun push(segment: BufferSegment2) {
        // The segment must already sit in a chain, because next is dereferenced with !!; both
        // neighbours end up pointing at the new node.
        segment.prev = this
        segment.next = next
        next!!.prev = segment
        next = segment
    }

    /**
     * 从当前段中，分享出一个新的段，其与当前段共用同一数据数组，pos 与 limit 相同
     */
    fun share(): BufferSegment2 {
        shared = true
        // The copy is a non-owner, so writeTo rejects it as a sink, and the original is flagged
        // shared so it is no longer compacted.
        return BufferSegment2(data, pos, limit, true, false)
    }

    /**
     * 方法说明：把自身的 buf 段数据写入到参数sink中
     *
     * @param byteCount 最多只可以写入byteCount大小，不可多读
     */
    fun writeTo(sink: BufferSegment2, byteCount: Int) {
        val data = sink.data
        if (sink.owner) {
            // Example: sink pos 4000, limit 8000, byteCount 1000 runs past 8192, but
            // 8000+1000-4000=5000 fits, so the 4000 unread bytes shift to index 0, giving limit
            // 4000 before the copy and 5000 after.
            if (sink.limit + byteCount > SIZE) {
                if (sink.shared) {
                    SdkCallbackAdapter.throwIllegalArgument()
                    return
                }
                if (sink.limit + byteCount - sink.pos > SIZE) {
                    SdkCallbackAdapter.throwIllegalArgument()
                    return
                }
                data.copyInto(data, 0, sink.pos, sink.limit)
                sink.limit -= sink.pos
                sink.pos = 0
            }
            // Callers must keep byteCount within this segment's limit - pos, since the read side
            // advances by exactly that amount.
            this.data.copyInto(data, sink.limit, pos, pos + byteCount)
            sink.limit = sink.limit + byteCount
            pos += byteCount
        } else {
            error("only owner can write")
        }
    }

    companion object {
        const val SIZE: Int = 8192
    }
}
