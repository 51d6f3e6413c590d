/*
 * Source that never yields data: reading and closing always throw NullPointerException, and c
 * always returns null.
 */
package unnamed

/**
 * 空输入源：[M] 与 [close] 均抛出 [NullPointerException]，[c] 返回 null。
 */
public class NullSource : fk4 {
    public override fun M(sink: ll, byteCount: Long): Long {
        throw NullPointerException()
    }

    public override fun c(): fw4? = null

    public override fun close() {
        throw NullPointerException()
    }
}
