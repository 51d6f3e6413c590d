/*
 * Failure raised when a bare VideoFramework cannot be created while cleanup must still finish
 * asynchronously. It carries the cause and the cleanup future.
 */
package com.yy.yycampro.home.impl.camera

import java.util.concurrent.CompletableFuture

class BareCreationException(cause: Throwable, private val cleanupCompletion: CompletableFuture<Unit>) :
    IllegalStateException("bare VideoFramework 创建失败，清理尚需异步完成", cause) {

    /** 以新的 stage 暴露清理完成情况，不直接交出原 future */
    val cleanup: CompletableFuture<Unit>
        get() = cleanupCompletion.thenApply { }
}
