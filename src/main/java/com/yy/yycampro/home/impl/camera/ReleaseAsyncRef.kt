/*
 * Function object that calls releaseAsync on the AsyncReleasable it holds and returns that future
 * unchanged.
 */
package com.yy.yycampro.home.impl.camera

import java.util.concurrent.CompletableFuture
import unnamed.AsyncReleasable

internal class ReleaseAsyncRef(private val receiver: AsyncReleasable) : () -> CompletableFuture<Unit> {
    override fun invoke(): CompletableFuture<Unit> {
        return receiver.releaseAsync()
    }
}
