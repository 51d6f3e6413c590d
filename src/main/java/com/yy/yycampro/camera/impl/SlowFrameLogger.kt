/*
 * Builds a slow frame-observer callback message lazily, as a function object, from label, elapsed
 * and budget milliseconds.
 */
package com.yy.yycampro.camera.impl

class SlowFrameLogger(
    private val label: String,
    private val elapsedMs: Long,
    private val budgetMs: Long
) : () -> String {
    override fun invoke(): String =
        "帧观察者回调过慢 label=$label elapsedMs=$elapsedMs budgetMs=$budgetMs"
}
