package unnamed

/** A capture service whose frames pass through a replaceable frame processor; null removes it. */
interface FrameProcessorHost {
    fun setFrameProcessor(processor: FrameProcessor3?)
}
