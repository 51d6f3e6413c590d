package unnamed

/**
 * An AutoCloseable whose synchronized `close` has no effect, however often it is called.
 */
internal class ClosableGuard : AutoCloseable {
    @Synchronized
    override fun close() {
        // 主动关闭
    }

    companion object
}
