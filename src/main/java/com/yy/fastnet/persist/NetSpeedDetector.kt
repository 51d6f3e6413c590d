/*
 * Classifies Wi-Fi ping times as weak or good and tracks cellular ping times to judge whether
 * cellular beats Wi-Fi. checkWeakNetPerformance is the entry point. It first drops up to three
 * samples while the sliding window is empty. Weak samples go to a three-slot weak buffer that sets
 * the weak average and reports Wi-Fi bad. Other samples go through a good buffer and a ten-sample
 * window that recomputes the dynamic threshold. Wi-Fi state is guarded by the object monitor and
 * cellular state by a read-write lock, and reset clears both.
 */
package com.yy.fastnet.persist

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

import tv.athena.klog.api.KLog

private const val TAG = "FastNet-NetSpeedDetector"

class NetSpeedDetector(
    private val mEnableCalcThreshold: Boolean,
    private val notifyWifiStatus: (Boolean) -> Unit
) {
    /**
     * Running sum of mLastWeakNetworkTime, adjusted on every offer and poll; clearWeakNetworkData
     * sets it back to 0.
     */
    private var mWeakNetworkTimeSum = 0L

    //记录最近的滑动窗口
    private val mPingTimeQueue by lazy { ArrayBlockingQueue<Long>(FNProxyOption.CALC_THRESHOLD_MAX_TIME) }
    /**
     * mSum and mSumSquares track the window's sum and sum of squares, so each new sample updates
     * the mean and variance in constant time.
     */
    private var mSum: Double = 0.0
    private var mSumSquares: Double = 0.0

    // default is wifi weak network threshold
    private var mDynamicThreshold = defaultDynamicThreshold()

    /**
     * Counts samples dropped while the window is empty; only reset sets it back to 0, so at most
     * three samples are dropped per reset.
     */
    private var mDiscardTimes = 0
    //最近N次超过阈值的次数缓存
    private val mLastWeakNetworkTime by lazy { ArrayBlockingQueue<Long>(FNProxyOption.DISCARD_TIMES) }
    /**
     * Zero means no weak verdict since the last clear; needActivateSendWifiPing and
     * cellularBetterWifi read it.
     */
    private var mWeakNetworkTimeAverage: Long = 0

    //记录最近Y次小于阈值的缓存
    private val mLastWellNetworkTime by lazy { ArrayBlockingQueue<Long>(FNProxyOption.WELL_NETWORK_TIME_QUEUE_MAX) }
    private val mLastCellularNetworkTime by lazy { ArrayBlockingQueue<Long>(FNProxyOption.WELL_NETWORK_TIME_QUEUE_MAX) }

    //蜂窝网络时延 平均值
    private var mCellularNetworkTimeSum: Long = 0
    private var mCellularNetworkTimeAverage: Long = 0

    private val rwWellNetworkDataLock = ReentrantReadWriteLock()
    private val wWellNetworkDataLock = rwWellNetworkDataLock.writeLock()
    private val rWellNetworkDataLock = rwWellNetworkDataLock.readLock()

    /**
     * A sample is weak if any of three limits is hit. Because the default threshold is 2.5 times
     * WEAK_NET_SPEED_LIMIT, the fixed limit decides until the window lowers mDynamicThreshold
     * below it.
     */
    private fun weakPingTime(pingTime: Long): Boolean {
        return pingTime >= 10000L
                || pingTime > mDynamicThreshold
                || pingTime > FNProxyOption.WEAK_NET_SPEED_LIMIT
    }

    fun needActivateSendWifiPing() = (mWeakNetworkTimeAverage == 0L)

    private fun addPingTimeAndCalcThreshold(pingTime: Long) {
        // Weak samples never enter the window, so the threshold is computed only from non-weak
        // samples.
        if (weakPingTime(pingTime)) {
            return
        }
        mPingTimeQueue.offer(pingTime)
        mSum += pingTime
        mSumSquares += pingTime * pingTime

        if (mPingTimeQueue.size >= 10) {
            // Keeps the window at exactly ten samples by evicting the oldest and removing it from
            // both sums.
            if (mPingTimeQueue.size > 10) {
                val pingTime = mPingTimeQueue.poll()!!
                mSum -= pingTime
                mSumSquares -= pingTime * pingTime
            }
            val mean = mSum / 10.0
            // Sample variance with n-1 = 9, using sumSquares - n*mean^2.
            val variance = (mSumSquares - mean * mean * 10.0) / 9.0
            val stdDev = sqrt(abs(variance))

            // The threshold is at least twice the mean and never below 200. Example: mean 50 and
            // stdDev 10 give 50+max(50,25)=100, raised to 200; mean 120 and stdDev 60 give
            // 120+150=270.
            mDynamicThreshold = (mean + max(mean, 2.5 * stdDev)).toLong().coerceAtLeast(200L)

            KLog.d(TAG, "[addPingTimeAndCalcThreshold] mSum: $mSum, mSumSquares: $mSumSquares, variance: $variance")

            KLog.d(TAG, "[addPingTimeAndCalcThreshold] mean: $mean, stdDev: $stdDev, mDynamicThreshold: $mDynamicThreshold")
        }
    }

    private fun checkWellNetwork(pingTime: Long) {
        KLog.d(TAG, "[checkWellNetwork] pingTime=$pingTime, ${mPingTimeQueue.size}")
        // && binds tighter than ||, so a sample counts as good if it is below the fixed limit, or
        // below the dynamic threshold once the window is full.
        if (pingTime < FNProxyOption.WEAK_NET_SPEED_LIMIT
            || pingTime < mDynamicThreshold
            && mPingTimeQueue.size == 10
        ) {
            mLastWellNetworkTime.offer(pingTime)
            if (mLastWellNetworkTime.size > 3) {
                mLastWellNetworkTime.poll()
            }
            // Reports Wi-Fi good after three buffered good samples, or at once for any sample
            // under 200.
            if (mLastWellNetworkTime.size >= 3
                || pingTime < 200L
            ) {
                notifyWifiStatus(true)
            }
        }
    }

    private fun addLastWeakTimeAndCalcThreadhost() {
        // Runs only when one or two weak samples are buffered. It replays them into the window,
        // where any that are still weak under the current threshold are skipped again.
        if (mEnableCalcThreshold && mLastWeakNetworkTime.size >= 1 &&
            mLastWeakNetworkTime.size < 3
        ) {
            for (time in mLastWeakNetworkTime) {
                addPingTimeAndCalcThreshold(time)
            }
        }
    }

    private fun checkWeakNetwork(pingTime: Long) {
        KLog.d(TAG, "[checkWeakNetwork] pingTime=$pingTime")
        mLastWeakNetworkTime.offer(pingTime)
        mWeakNetworkTimeSum += pingTime
        if (mLastWeakNetworkTime.size > 3) {
            mWeakNetworkTimeSum -= mLastWeakNetworkTime.poll() ?: 0L
        }
        // Gives a weak verdict after three buffered weak samples, or after a single sample of at
        // least 10000. The average uses integer division, e.g. 3601/3 = 1200.
        if (mLastWeakNetworkTime.size >= 3
            || pingTime >= 10000L && mLastWeakNetworkTime.size >= 1
        ) {
            mWeakNetworkTimeAverage = mWeakNetworkTimeSum / mLastWeakNetworkTime.size
            notifyWifiStatus(false)
            // Clearing the good buffer and the window means recovery needs fresh good samples and
            // a rebuilt window.
            clearWellNetworkData()
            clearSlideWindow()
        }
    }

    private fun clearWellNetworkData() {
        if (mLastWellNetworkTime.size > 0) {
            mLastWellNetworkTime.clear()
        }
    }

    private fun clearSlideWindow() {
        if (mPingTimeQueue.size > 0) {
            mSum = 0.0
            mSumSquares = 0.0
            mPingTimeQueue.clear()
        }
    }

    private fun clearWeakNetworkData() {
        if (mLastWeakNetworkTime.size > 0) {
            mWeakNetworkTimeSum = 0
            mWeakNetworkTimeAverage = 0
            mLastWeakNetworkTime.clear()
        }
    }


    /***
     * Check network speed return true if be a weak network
     */
    internal fun checkWeakNetPerformance(pingTime: Long): Boolean {
        KLog.d(TAG, "[checkWeakNetPerformance] mEnableCalcThreshold: $mEnableCalcThreshold, pingTime=$pingTime, mDynamicThreshold=$mDynamicThreshold")
        val nanoTime = System.nanoTime()
        synchronized(this) {
            // Runs before the weak test, so the first samples after construction or reset are
            // ignored even if they are weak.
            if (mPingTimeQueue.isEmpty() && mDiscardTimes < 3) {
                KLog.i(TAG, "[checkWeakNetPerformance] mDiscardTimes: $mDiscardTimes")
                mDiscardTimes++
                return false
            }
            if (weakPingTime(pingTime)) {
                checkWeakNetwork(pingTime)
                // weak network true
                return true
            }
            // Weak samples are replayed before clearWeakNetworkData empties them. The good check
            // runs before this sample is added, so it sees the window size from earlier samples.
            addLastWeakTimeAndCalcThreadhost()
            clearWeakNetworkData()
            checkWellNetwork(pingTime)
            addPingTimeAndCalcThreshold(pingTime)
        }
        KLog.d(TAG, "[checkWeakNetPerformance] eclipse nanoTime: " + (System.nanoTime() - nanoTime))
        return false
    }

    fun cellularBetterWifi(): Boolean {
        // Both averages must be set and cellular must be lower; with openCellularDynamic, cellular
        // must also be under the default threshold.
        return mCellularNetworkTimeAverage != 0L && mCellularNetworkTimeAverage < mWeakNetworkTimeAverage &&
                (!FNProxyOption.openCellularDynamic || (mCellularNetworkTimeAverage < defaultDynamicThreshold()))
    }

    private fun defaultDynamicThreshold() = (FNProxyOption.WEAK_NET_SPEED_LIMIT * 2.5).toLong().coerceAtLeast(200L)

    fun needActivateSendCellularPing(): Boolean {
        rWellNetworkDataLock.withLock {
            // Requests cellular pings until three samples are held.
            return mLastCellularNetworkTime.size < 3
        }
    }

    fun addCellularPingTime(pingTime: Long) {
        KLog.d(TAG, "[addCellularPingTime] pingTime=$pingTime")
        // A cellular sample of at least 10000 reports Wi-Fi as good, and the sample is still
        // recorded.
        if (pingTime >= 10000L) {
            KLog.d(TAG, "[addCellularPingTime] pingTime more than WEAK_NETWORK_THRESHOLD=$pingTime")
            notifyWifiStatus(true)
        }

        wWellNetworkDataLock.withLock {
            mLastCellularNetworkTime.offer(pingTime)
            mCellularNetworkTimeSum += pingTime

            if (3 < mLastCellularNetworkTime.size) {
                mCellularNetworkTimeSum -= mLastCellularNetworkTime.poll() ?: 0L
            }
            if (3 <= mLastCellularNetworkTime.size) {
                // The buffer holds exactly three here, so dividing by 3 gives the true mean.
                mCellularNetworkTimeAverage = mCellularNetworkTimeSum / 3L
            }
        }
    }

    fun closeCellularChannel() {
        clearCellularNetworkData()
    }

    private fun clearCellularNetworkData() {
        wWellNetworkDataLock.withLock {
            if (mLastCellularNetworkTime.size > 0) {
                mCellularNetworkTimeSum = 0L
                mCellularNetworkTimeAverage = 0L
                mLastCellularNetworkTime.clear()
            }
        }
    }

    fun reset() {
        KLog.i(TAG, "[reset]")
        synchronized(this) {
            mDiscardTimes = 0
            clearSlideWindow()
            clearWeakNetworkData()
            clearWellNetworkData()
        }
        // Cellular data is cleared under its own write lock, outside the monitor.
        clearCellularNetworkData()
    }
}
