/*
 * Exception for a failed Beauty chain creation that also carries a future for its pending cleanup.
 */
package com.yy.yycampro.camera.integration.beauty

import java.util.concurrent.CompletableFuture

internal class CameraBeautyCreationException(
    cause: Throwable,
    private val cleanupSource: CompletableFuture<Unit>,
) : IllegalStateException("Beauty 公共处理链创建失败", cause) {
    val cleanup: CompletableFuture<Unit>
        get() = cleanupSource.thenApply {}
}
