package unnamed

import java.util.concurrent.CompletableFuture

/**
 * 异步可释放接口 / Async Releasable Interface
 */
interface AsyncReleasable {
    /**
     * 释放资源的异步操作
     * Asynchronous operation to release resources
     *
     * @return CompletableFuture<Unit> 一个未来的操作完成结果
     *                                 A future that completes when the release operation is done
     */
    fun releaseAsync(): CompletableFuture<Unit>
}
