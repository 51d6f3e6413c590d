/*
 * Paces frames pulled from a FrameSource against a monotonic timeline and hands each one either to
 * the emitter or to the drop handler. run() moves a target time ts forward by each frame's own
 * delay and waits until that time is reached. It then applies a minimum-gap rate limit, carrying
 * over any leftover time so that jitter near the 50 ms threshold does not drop frames. A frame
 * whose wait throws is still given to the drop handler, and the source is released however the
 * loop ends.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.anim

import android.os.SystemClock

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.yield

import tv.athena.klog.api.KLog

import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.FrameDropper
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.FrameEmitter

/**
 * @Description: 帧率控制器
 */
class FrameRateController(
        // 帧队列的迭代器
        private val source: FrameSource,
        // 帧分发
        private val emitter: FrameEmitter,
        // 帧丢弃
        private val dropHandler: FrameDropper
) {

    /**
     * 单调时钟：不受时区/夏令时/系统时间调整影响，只要绝对差值
     */
    private val clock: () -> Long = { SystemClock.elapsedRealtime() }

    /**
     * 实时同步输出，GIF帧队列需要同步获取数据
     */
    suspend fun run() {
        // 启动，同步时间轴（单调时钟）
        var ts = clock.invoke()
        KLog.i(TAG, "run: start, frameCount=${source.getFrameCount()}, maxFps=$FRAME_RATE_LIMIT, minGap=${MINIMUM_FRAME_DELTA}ms")

        // mEmittedCount + mDroppedCount = 总的帧数
        var mEmittedCount = 0
        var mDroppedCount = 0
        // 帧率控制：相邻可输出帧之间的最小时间间隔
        val mMinGap = MINIMUM_FRAME_DELTA

        var mCarry = 0L // 记录上次处理剩余可用时间片余量，防止由于阈值问题导致的丢帧
        var lastTime = 0L

        try {
            // 协程取消时 ensureActive() 抛出异常，退出循环
            while (currentCoroutineContext().ensureActive() == Unit) {
                // A null from the source ends the loop normally; ensureActive() returns Unit, so
                // the loop condition only stops the loop by throwing on cancellation.
                val frame = source.next() ?: break
                // 帧在输出或丢弃之前出错时，按丢帧处理
                var pending = true
                try {
                    // Positive due means the frame's scheduled time is still ahead; a negative
                    // value is how late this frame already is.
                    val due = ts - clock.invoke()
                    if (due > 0) {
                        delay(due)
                    } else {
                        // 释放线程去执行其他任务，尤其在主循环里热循环时
                        yield()
                    }
                    // 极小等待区时可重新取一次时钟，防多次
                    val now = clock.invoke()

                    // 帧率控制
                    val gap = now - lastTime
                    // The carry lets a short gap borrow from an earlier long one. With a 50 ms
                    // minimum, a 55 ms gap emits and keeps 5, so a following 45 ms gap gives acc
                    // 50 and still emits instead of dropping.
                    val acc = gap + mCarry
                    val emit =
                        if (mMinGap == 0L || lastTime == 0L) {
                            // 关闭控制，直接输出；首次需要输出
                            true
                        } else {
                            // 达到输出条件
                            acc >= mMinGap
                        }
                    // From here on, the frame goes to exactly one callback below, so the catch
                    // block must not drop it a second time.
                    pending = false
                    // A frame more than EARLY_EMIT_THRESHOLD late is dropped even when the rate
                    // limit allows it; for example, due = -120 drops and due = -80 emits.
                    if (emit && due > -EARLY_EMIT_THRESHOLD) {
                        // The first emit leaves the carry at 0, because its gap is measured from a
                        // lastTime of 0.
                        if (lastTime != 0L) {
                            // 更新剩余帧余量
                            mCarry = (acc - mMinGap).coerceIn(0, mMinGap)
                        }
                        // 同步输出
                        emitter.invoke(frame.bitmap)
                        // 发送帧
                        mEmittedCount++
                        // 更新上帧
                        lastTime = now
                    } else {
                        // 丢帧
                        dropHandler.invoke(frame.bitmap)
                        mDroppedCount++
                    }

                    // 按帧的时间阈值，更新下一帧时间，和帧率控制相互独立
                    ts += frame.durationMs

                    // 同步时间轴
                    val nowAfterFrame = clock.invoke()
                    // ts already points at the next frame's due time, so lag is how far the clock
                    // has run past it. For example, a lag of 250 exceeds 200, which resets ts to
                    // now and clears the carry, so the following frames are not all dropped as
                    // late.
                    val lag = nowAfterFrame - ts

                    // 容错：太久没跟上就重同步时间轴（避免连续 EXCEEDED）
                    if (lag > MAX_LAG_FIX) {
                        KLog.w(TAG, "run: resync, lag=${lag}ms, emitted=$mEmittedCount, dropped=$mDroppedCount")
                        ts = clock.invoke()
                        mCarry = 0L
                    }
                } catch (e: Throwable) {
                    if (pending) {
                        dropHandler.invoke(frame.bitmap)
                        mDroppedCount++
                    }
                    // Rethrowing lets cancellation or the failure reach the caller once the frame
                    // has been accounted for.
                    throw e
                }
            }
        } finally {
            val job = currentCoroutineContext()[Job]
            // The logged job state tells cancellation apart from the source running out.
            KLog.i(TAG, "run: end, emitted=$mEmittedCount, dropped=$mDroppedCount, active=${job?.isActive}")
            // 释放帧源
            source.release()
        }
    }

    companion object {
        private val TAG = "FrameRateController"
        // 30 fps ~= 33 ms；20fps~= 50 ms
        const val MINIMUM_FRAME_DELTA = 50L
        // 20
        const val FRAME_RATE_LIMIT = (1000 / MINIMUM_FRAME_DELTA.toFloat()).toLong()
        // 阈值：前后，能接受的阈值
        private const val EARLY_EMIT_THRESHOLD = 100L
        // 最大容错：超过这个就同轴一次
        private const val MAX_LAG_FIX = 200L
    }
}
