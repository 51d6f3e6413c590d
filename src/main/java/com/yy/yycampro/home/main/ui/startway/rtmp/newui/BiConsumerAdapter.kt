/*
 * Lets a two-argument Kotlin function stand in where a BiConsumer is required, such as
 * CompletableFuture.whenComplete, discarding its return value.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import kotlin.jvm.functions.Function2

// 将 Function2 包装为 BiConsumer (用于 Java CompletableFuture API)
internal class BiConsumerAdapter(private val function: Function2<Any?, Any?, Any?>) : java.util.function.BiConsumer<Any?, Any?> {
    override fun accept(t: Any?, u: Any?) {
        function.invoke(t, u)
    }
}
