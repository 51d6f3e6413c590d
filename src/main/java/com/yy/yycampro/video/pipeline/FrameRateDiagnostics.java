/*
 * Builds one frameRateDiag text line for a pipeline and returns it. It takes timing snapshots for
 * the render, convert, output and preview trackers, plus the exact-frame tracker's counters, the
 * pipeline's frame counters, the running thread's priorities and the active input's state. These
 * are concatenated as space-separated key=value pairs.
 */
package com.yy.yycampro.video.pipeline;

import com.yy.yycampro.video.api.VideoInputMode;

import kotlin.jvm.functions.Function0;

import unnamed.CommonHelpers;
import unnamed.LogUtils;
import unnamed.VideoExactFrameSnapshot;
import unnamed.VideoSourceInfo;
import unnamed.VideoTimingSnapshot;

public final class FrameRateDiagnostics implements Function0 {
    public final VideoGlPipeline pipeline;
    public final long elapsedMs;

    public FrameRateDiagnostics(VideoGlPipeline pipeline, long elapsedMs) {
        this.pipeline = pipeline;
        this.elapsedMs = elapsedMs;
    }

    @Override
    public final Object invoke() {
        VideoGlPipeline videoGlPipeline = this.pipeline;
        long elapsedMs = this.elapsedMs;
        // Each tracker is snapshotted exactly once, with true, so all of its figures in the line
        // come from the same snapshot.
        VideoTimingSnapshot snapshot = videoGlPipeline.renderTiming.snapshot(true);
        VideoTimingSnapshot snapshot2 = videoGlPipeline.convertTiming.snapshot(true);
        VideoTimingSnapshot snapshot3 = videoGlPipeline.outputTiming.snapshot(true);
        VideoTimingSnapshot snapshot4 = videoGlPipeline.previewTiming.snapshot(true);
        VideoExactFrameSnapshot snapshot5 = videoGlPipeline.exactFrameTracker.snapshot();
        long instanceId = videoGlPipeline.instanceId;
        long generation = videoGlPipeline.generation;
        int targetFps = videoGlPipeline.config.getFps();
        // threadNice is the Android process-level priority of the calling thread, while
        // javaPriority is its java.lang.Thread priority. Both describe whichever thread runs this
        // task, not the pipeline's own threads.
        int threadPriority = android.os.Process.getThreadPriority(android.os.Process.myTid());
        int priority = Thread.currentThread().getPriority();
        long renderedCount = videoGlPipeline.renderedCount;
        long outputIndex = videoGlPipeline.outputIndex;
        long previewFrameCount = videoGlPipeline.previewFrameCount;
        long repeatCount = videoGlPipeline.repeatCount;
        long transitionHoldCount = videoGlPipeline.transitionHoldCount;
        long droppedFrames = videoGlPipeline.droppedFrames;
        // The P50 and P95 values are boxed Longs and may be null. StringBuilder appends a null one
        // as the text null, so an empty window does not break the line.
        long processTotalNs = snapshot.getTotalTimeNs();
        Long processP95Ns = snapshot.getP95TimeNs();
        long convertTotalNs = snapshot2.getTotalTimeNs();
        Long convertP95Ns = snapshot2.getP95TimeNs();
        long exactRequested = snapshot5.getRequested();
        long exactMatched = snapshot5.getMatched();
        long exactReplaced = snapshot5.getReplaced();
        long exactUnavailable = snapshot5.getUnavailable();
        long exactPendingPolls = snapshot5.getPendingPolls();
        VideoGlPipeline.InputPort activeInput = videoGlPipeline.activeInput;
        // With no active input, surfacePending reports false and inputMode reports null. An active
        // input without a config also gives a null inputMode.
        boolean pendingUpdate = activeInput != null ? activeInput.pendingUpdate : false;
        VideoGlPipeline.InputPort activeInput2 = videoGlPipeline.activeInput;
        VideoSourceInfo config;
        VideoInputMode inputMode;
        if (activeInput2 != null && (config = activeInput2.config) != null) {
            inputMode = config.getInputMode();
        } else {
            inputMode = null;
        }
        long uploadTotalNs = snapshot3.getTotalTimeNs();
        Long uploadP50Ns = snapshot3.getP50TimeNs();
        Long uploadP95Ns = snapshot3.getP95TimeNs();
        long previewTotalNs = snapshot4.getTotalTimeNs();
        Long previewP50Ns = snapshot4.getP50TimeNs();
        Long previewP95Ns = snapshot4.getP95TimeNs();
        // Key names differ from field names. instanceId is logged as statisticsId, renderedCount
        // as sourceFrames, outputIndex as outputFrames, repeatCount as repeatedFrames,
        // transitionHoldCount as heldFrames, renderTiming as process, convertTiming as output, and
        // outputTiming as upload.
        StringBuilder newBuilderWithLong = LogUtils.newBuilderWithLong("frameRateDiag statisticsId=", instanceId, " generation=");
        newBuilderWithLong.append(generation);
        // The helper calls interleave values and keys so that each key is immediately followed by
        // its value. For example, elapsedMs 1000 and targetFps 30 read elapsedMs=1000
        // targetFps=30.
        CommonHelpers.appendLongAndString(elapsedMs, " elapsedMs=", " targetFps=", newBuilderWithLong);
        LogUtils.appendPairInts(targetFps, threadPriority, " threadNice=", " javaPriority=", newBuilderWithLong);
        newBuilderWithLong.append(priority);
        newBuilderWithLong.append(" sourceFrames=");
        newBuilderWithLong.append(renderedCount);
        // outputIndex follows the outputFrames key, and the previewFrames key is left open for
        // previewFrameCount on the next line.
        CommonHelpers.appendLongAndString(outputIndex, " outputFrames=", " previewFrames=", newBuilderWithLong);
        newBuilderWithLong.append(previewFrameCount);
        CommonHelpers.appendLongAndString(repeatCount, " repeatedFrames=", " heldFrames=", newBuilderWithLong);
        newBuilderWithLong.append(transitionHoldCount);
        // droppedFrames is written, then the processTotalNs key, which takes the render tracker's
        // total.
        CommonHelpers.appendLongAndString(droppedFrames, " droppedFrames=", " processTotalNs=", newBuilderWithLong);
        newBuilderWithLong.append(processTotalNs);
        newBuilderWithLong.append(" processP95Ns=");
        newBuilderWithLong.append(processP95Ns);
        // The convert tracker's totals appear under outputTotalNs and outputP95Ns, not under a
        // convert name.
        CommonHelpers.appendLongAndString(convertTotalNs, " outputTotalNs=", " outputP95Ns=", newBuilderWithLong);
        newBuilderWithLong.append(convertP95Ns);
        newBuilderWithLong.append(" exactRequested=");
        newBuilderWithLong.append(exactRequested);
        CommonHelpers.appendLongAndString(exactMatched, " exactMatched=", " exactReplaced=", newBuilderWithLong);
        newBuilderWithLong.append(exactReplaced);
        CommonHelpers.appendLongAndString(exactUnavailable, " exactUnavailable=", " exactPendingPolls=", newBuilderWithLong);
        newBuilderWithLong.append(exactPendingPolls);
        // surfacePending carries the active port's pendingUpdate flag.
        newBuilderWithLong.append(" surfacePending=");
        newBuilderWithLong.append(pendingUpdate);
        newBuilderWithLong.append(" inputMode=");
        newBuilderWithLong.append(inputMode);
        // The output tracker's figures appear under upload keys and, unlike the process and output
        // pairs, include a P50 value.
        newBuilderWithLong.append(" uploadTotalNs=");
        newBuilderWithLong.append(uploadTotalNs);
        newBuilderWithLong.append(" uploadP50Ns=");
        newBuilderWithLong.append(uploadP50Ns);
        newBuilderWithLong.append(" uploadP95Ns=");
        newBuilderWithLong.append(uploadP95Ns);
        newBuilderWithLong.append(" previewTotalNs=");
        newBuilderWithLong.append(previewTotalNs);
        newBuilderWithLong.append(" previewP50Ns=");
        newBuilderWithLong.append(previewP50Ns);
        newBuilderWithLong.append(" previewP95Ns=");
        newBuilderWithLong.append(previewP95Ns);
        // The string is returned without being logged here, so the caller decides where it goes.
        return newBuilderWithLong.toString();
    }
}
