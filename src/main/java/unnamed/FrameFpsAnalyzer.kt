/*
 * Measures frame rate: doFrame counts frames and, about once per second, pushes a (timeMillis,
 * count) sample into a 20-slot queue. process summarises recent samples and flags jank. reset
 * clears the samples and zeroes lastFrameTime, so the next frame restarts timing.
 */
package unnamed

import java.util.Locale
import kotlin.math.abs

/**
 * 卡顿检测-帧率：统计帧率
 */
class FrameFpsAnalyzer() : FrameProcessor {

    var lastFrameTime : Long = System.currentTimeMillis()

    var frameCount = 0

    /**
     * Holds at most 20 per-second samples; the oldest is dropped when the queue is full.
     */
    val samples: BoundedQueue2<Pair<Long, Int>> = BoundedQueue2(20)

    /**
     * 收集每一帧回调
     */
    override fun doFrame(frameTimeNanos: Long) {
        frameCount ++
        val timeNow = System.currentTimeMillis()
        // This is zero only after reset; the frame then just restarts the one-second window.
        if (lastFrameTime == 0L) {
            lastFrameTime = timeNow
        } else if ((timeNow - lastFrameTime) >= 1000) {
            Logger.debug("FrameFpsAnalyzer","onFps: $frameCount")
            val fpsTimeData = Pair(timeNow, frameCount)
            val localQueue = samples.queue
            // 队列已满时丢弃最旧的样本
            if (localQueue.remainingCapacity() == 0) {
                localQueue.poll()
            }
            localQueue.offer(fpsTimeData)
            frameCount = 0
            lastFrameTime = System.currentTimeMillis()
        }
    }

    override fun process(
        threadName: String,
        currentTime: Long,
        appInfoMap: HashMap<String, String>
    ): Pair<Boolean, String> {
        val checkDurationMs = FpsConfig.windowMillis
        val jankRequirement = FpsConfig.tolerance
        val localQueue = samples.queue
        // Needs one sample per second of the window before judging, so a windowMillis of 5000
        // requires 5 samples.
        if (localQueue.size < checkDurationMs/1000) return Pair(false, "")

        // Keeps the samples whose stored time lies within half the window of currentTime.
        val checkPeriodSample = localQueue.toList()
            .filter { (abs(currentTime-it.first)) <= (checkDurationMs /2) }
            .map { it.second }.toIntArray()
        val fpsMin = checkPeriodSample.minOrNull() ?: 0
        val fpsMax = checkPeriodSample.maxOrNull() ?: 0
        val fpsMean = if(checkPeriodSample.isEmpty()) 0.0 else checkPeriodSample.average()
        val fpsExpected = FpsConfig.expectedFps

        appInfoMap["b4"] = fpsExpected.toString()
        appInfoMap["b5"] = fpsMax.toString()
        appInfoMap["b6"] = fpsMin.toString()
        appInfoMap["b7"] = fpsMean.toString()
        appInfoMap["b8"] = checkPeriodSample.joinToString()

        // Jank if any second fell below 10 frames, or if the mean misses the expected rate by more
        // than tolerance: expected 60 and mean 45 give 0.25, which exceeds 0.2. An empty selection
        // yields a min of 0 and so counts as jank.
        val isHappening = (fpsMin < 10) || (fpsMean < ( fpsExpected.toDouble()) && (( fpsExpected.toDouble()-fpsMean) /  fpsExpected.toDouble()) > jankRequirement)

        val referenceMap: MutableMap<String, String> = linkedMapOf()
        referenceMap["expected"] = fpsExpected.toString()
        referenceMap["max"] = fpsMax.toString()
        referenceMap["min"] = fpsMin.toString()
        referenceMap["average"] = "%.2f".format(Locale.ENGLISH, fpsMean)
        referenceMap["range"] = checkPeriodSample.contentToString()

        Logger.debug("FrameFpsAnalyzer",referenceMap.toString())

        return Pair(isHappening,referenceMap.toString())
    }

    override fun name(): String {
        return "fps"
    }

    override fun reset() {
        lastFrameTime = 0L
        frameCount = 0
        samples.queue.clear()
    }

    override fun toString(): String {
        return "FrameFpsAnalyzer"
    }

}
