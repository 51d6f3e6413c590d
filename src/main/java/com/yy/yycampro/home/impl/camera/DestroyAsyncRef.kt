/*
 * Function object that destroys the AsyncResultProvider it holds: it returns the provider's result
 * future, completing with Unit.
 */
package com.yy.yycampro.home.impl.camera

import java.util.concurrent.CompletableFuture
import unnamed.AsyncResultProvider

internal class DestroyAsyncRef(private val receiver: AsyncResultProvider) : () -> CompletableFuture<Unit> {
    override fun invoke(): CompletableFuture<Unit> {
        return receiver.result.thenApply { }
    }
}
