/*
 * Tracks in-flight Cronet jobs by trace ID in an insertion-ordered map and cancels those that time
 * out or push the map past its cap. A timer thread runs a timeout sweep every second. addJob runs
 * the same sweep before inserting when the map already holds 32 entries, then evicts the oldest
 * entry if it is still full. All map access goes through one lock, so the timer sweep and callers
 * never see the map mid-change. Cancelling a job stops its connection; for FNNetJob it also
 * reports failure code 409 and cancels its job with a CancellationException.
 */
package com.yy.fastnet.cronetjob

import com.yy.fastnet.persist.NetCallBack
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CancellationException
import tv.athena.klog.api.KLog

internal object CronetJobManager {

    private const val TAG = "FastNet-CronetJobManager"

    /**
     * Iteration follows insertion order, so the first entry is the oldest added; re-putting an
     * existing traceId keeps its original position.
     */
    private val mCronetJobQueue: LinkedHashMap<String, CronetJob> = LinkedHashMap()

    private const val MAX_PING_JOB_SIZE = 32

    /**
     * A Timer runs all its tasks on one background thread, so sweeps never overlap each other.
     */
    private val mTimer = Timer("CronetJobWatch")
    private val mCronetJobLock = Object()

    init {
        // Scheduled when the object is first accessed, with no initial delay, repeating every 1000
        // ms at a fixed rate.
        mTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                scheduleCheckTimeOutJob()
            }
        }, 0, 1000 /* 定时1s */)
    }

    private fun scheduleCheckTimeOutJob() {
        synchronized(mCronetJobLock) {
            dealWithTimeOutJob()
        }
    }

    fun addJob(traceId: String, job: CronetJob) {
        synchronized(mCronetJobLock) {
            KLog.i(TAG, "addJob traceId: $traceId")
            checkFastNetJob()
            // An existing job with the same traceId is replaced without being cancelled.
            mCronetJobQueue.put(traceId, job)
        }
    }

    fun removeJob(traceId: String): CronetJob? {
        synchronized(mCronetJobLock) {
            KLog.i(TAG, "removeJob traceId: $traceId")
            // Returns null if the job was already removed, for example by a timeout sweep or an
            // eviction.
            return mCronetJobQueue.remove(traceId)
        }
    }

    private fun checkFastNetJob() {
        // With the cap at 32, an add that finds 32 entries first sweeps timeouts, and evicts one
        // only if 32 still remain, so the size is at most 32 after the put.
        if (moreThanMaxJobSize()) {
            dealWithTimeOutJob()
        }

        if (moreThanMaxJobSize()) {

            // 大于最大额度的job，则移除最先添加的一个job
            val iterator = mCronetJobQueue.entries.iterator()
            val entry = if (iterator.hasNext()) {
                iterator.next()
            } else {
                null
            }
            val firstJobEntry = entry?.key
            if (firstJobEntry != null) {
                KLog.i(TAG, "checkPingJobLists remove job traceId: $firstJobEntry")
                mCronetJobQueue.remove(firstJobEntry)
            }

            // Cancel runs after the entry has left the map, so a removeJob for this traceId made
            // during cancellation returns null.
            entry?.value?.let { cancel(it) }
        }
    }

    private fun moreThanMaxJobSize(): Boolean {
        return mCronetJobQueue.size >= MAX_PING_JOB_SIZE
    }

    private fun dealWithTimeOutJob() {
        // Keys are collected first and removed afterwards, because removing inside forEach would
        // throw ConcurrentModificationException.
        val deleteList = ArrayList<String>()
        val currentTime = System.currentTimeMillis()

        val originSize = mCronetJobQueue.size
        mCronetJobQueue.entries.forEach {
            // Example: a job started at 10000 ms with maxWaitMilliTime 5000 counts as expired once
            // the current time reaches 15000.
            if (currentTime - it.value.startTime >= it.value.maxWaitMilliTime) {
                deleteList.add(it.key)
            }
        }

        if (deleteList.size > 0) {
            KLog.i(TAG, "dealWithTimeOutJob mCronetJobQueue: $originSize" + ",deleteList: " + deleteList.size)
            cancelUselessJob(deleteList)
        }

    }

    private fun cancelUselessJob(deleteList: List<String>) {
        deleteList.forEach { traceId ->
            val cronetJob = mCronetJobQueue.remove(traceId)
            KLog.d(TAG, "exception: traceId=$traceId, request is time out")
            cronetJob?.let { cancel(it) }
        }
    }

    private fun cancel(cronetJob: CronetJob) {
        KLog.i(TAG, "cancel job traceID: ${cronetJob.traceId}")

        // The connection is cancelled for every job type, but only FNNetJob also gets the failure
        // callback and job cancellation.
        cronetJob.connect.cancel()
        if (cronetJob is FNNetJob) {
            cronetJob.callback?.onFail(409, "traceId=" + cronetJob.traceId+", request is time out")
            cronetJob.job.cancel(CancellationException("exception: traceId=" + cronetJob.traceId+", request is time out"))
        }else{
            KLog.i(TAG,"this job type have not support")
        }
    }
}
