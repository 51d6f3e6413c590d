/*
 * Models one 8 KB node of a doubly linked byte buffer, where bytes in [pos, limit) are readable
 * and [limit, end) is free. Owning segments allocate their own array. share() makes borrowing
 * segments over the same array and starts a shared marker, which writeTo checks before it moves
 * bytes inside a target. pop and push only relink neighbours; callers keep track of the list head.
 */
package unnamed

class BufferSegment {
    val data: ByteArray

    var pos: Int = 0
    var limit: Int = 0

    var prev: BufferSegment? = null
    var next: BufferSegment? = null

    /** 当前段是否为 owner（拥有缓冲区，只有 owner 段可写入） */
    var owner: Boolean = false

    /** 共享副本标记，首次共享时创建 */
    var sharedMarker: AbstractStateController? = null

    /**
     * 借用构造：共享上游的 data 引用，仅维护 pos/limit。
     */
    constructor(
        data: ByteArray,
        pos: Int,
        limit: Int,
        sharedMarker: AbstractStateController?
    ) {
        this.data = data
        this.pos = pos
        this.limit = limit
        this.sharedMarker = sharedMarker
        owner = false
    }

    /**
     * 拥有构造：自持 8 KB 缓冲区。
     */
    constructor() {
        // Owned arrays are exactly SIZE bytes, which the capacity checks in writeTo rely on.
        data = ByteArray(8192)
        owner = true
        sharedMarker = null
    }

    /** 写入区可用容量（= 缓冲区总容量 - 当前 limit） */
    fun writableBytes(): Int {
        return data.size - limit
    }

    /** 读取区可用容量（= limit - pos） */
    fun readableBytes(): Int {
        return limit - pos
    }

    /**
     * 将自己从段列表中摘除，并清除 prev/next 引用，使其不再挂载在任何链表上
     * @return 被摘除后的后继段（即原 next）
     */
    fun pop(): BufferSegment? {
        // Both neighbours are captured first so they can be linked to each other before this
        // segment's links are cleared.
        val next = this.next
        val prev = this.prev
        if (prev != null) {
            prev.next = this.next
        }
        if (next != null) {
            next.prev = this.prev
        }
        this.next = null
        this.prev = null
        return next
    }

    /**
     * 将指定段紧跟在自己后面插入链表
     * @param segment 待插入的段（前置 prev、原 next 都由本方法接管）
     */
    fun push(segment: BufferSegment) {
        segment.prev = this
        // segment.next must be read from this.next before next is overwritten below, or the rest
        // of the list would be lost.
        segment.next = this.next
        next?.prev = segment
        next = segment
    }

    /**
     * 创建一个共享视图段（不复制数据）：
     * - 借用段与源段共用 [data] 引用
     * - 源段若未有 [sharedMarker]，惰性创建 [SharedCopyCounter] 并启动标记
     * - 借用段继承相同的 pos/limit 起点
     */
    fun share(): BufferSegment {
        val marker = sharedMarker ?: SharedCopyCounter().also { sharedMarker = it }
        marker.start()
        return BufferSegment(data, pos, limit, marker)
    }

    /**
     * 将当前段中可读的字节数据写入目标段：
     * - 目标段须为拥有段
     * - 若目标段尾部空间不足，执行数据前移（pos=0, limit-=pos）以腾出空间
     * - 拷贝的字节数 = [size]，从当前段 pos 起始，写入到目标段 limit 起始处
     * 写入完成后，目标段 limit 推进 size，当前段 pos 推进 size
     * @param dist 目标段（必须是拥有段）
     * @param size 拷贝的字节数
     */
    fun writeTo(
        dist: BufferSegment,
        size: Int
    ) {
        // This local is the target's array, so the compaction below moves the target's bytes.
        val data = dist.data
        if (dist.owner) {
            // 容量不足：通过前移腾出空间；
            // 若已有 sharedMarker 且正在运行（共享）则无法操作
            if (dist.limit + size > SIZE) {
                // A missing marker counts as not running.
                if (dist.sharedMarker?.isRunning() ?: false) {
                    throwIllegalArgument()
                    return
                }
                // Example: with pos 1000, limit 8000 and size 500, the tail would need 8500 bytes,
                // over 8192, but after compaction only 7500 are needed. The 7000 readable bytes
                // move to the front, limit becomes 7000, and the copy fills [7000, 7500).
                if (dist.limit + size - dist.pos > SIZE) {
                    throwIllegalArgument()
                    return
                }
                // 数据前移：将 [pos, limit) 移到 [0, limit-pos)
                data.copyInto(data, startIndex = dist.pos, endIndex = dist.limit)
                dist.limit -= dist.pos
                dist.pos = 0
            }
            // 字节拷贝：当前段 [pos, pos+size) → 目标段 [limit, limit+size)
            this.data.copyInto(
                data,
                dist.limit,
                this.pos,
                this.pos + size
            )
            dist.limit += size
            this.pos += size
            return
        }
        throwIllegalState("only owner can write")
    }

    companion object {
        /** 段容量：8 KB */
        const val SIZE: Int = 1024 * 8
    }
}
