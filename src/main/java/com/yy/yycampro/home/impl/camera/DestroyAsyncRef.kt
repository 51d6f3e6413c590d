/*
 * Function object that calls destroyAsync on the AsyncResultProvider it holds and returns that
 * future unchanged.
 */
package com.yy.yycampro.home.impl.camera

import java.util.concurrent.CompletableFuture
import unnamed.AsyncResultProvider

internal class DestroyAsyncRef(private val receiver: AsyncResultProvider) : () -> CompletableFuture<Unit> {
    override fun invoke(): CompletableFuture<Unit> {
        return receiver.destroyAsync()
    }
}
