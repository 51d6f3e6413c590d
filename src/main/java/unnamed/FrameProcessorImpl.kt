/*
 * Adapts a ProductionFramePipeline to the CameraFrameProcessor interface and routes the pipeline's
 * per-stage callbacks to concrete outputs. Every interface method forwards straight to the
 * pipeline, which in turn calls the inner StageObserver with a stage plus either a lifecycle event
 * or a frame to draw. The observer maps each stage to its target: the processor chain, two
 * observer lists fetched fresh on each call, the pixel-buffer and HDMI outputs reached through
 * their bridges, and an NDI callback. Stages with nothing to do here fall through to Unit.
 */
package unnamed

import com.yy.yycampro.camera.integration.processing.ProductionFrameLifecycleEvent
import com.yy.yycampro.camera.integration.processing.ProductionFrameStage

/**
 * 生产侧入口：内部委托给 [ProductionFramePipeline]。
 */
class FrameProcessorImpl(
    source: CaptureInput,
    fallbackSource: CaptureInput,
    settings: FrameSettings,
    private val processorChain: ProcessorChain,
    private val regularObservers: VideoFrameBridgeAction,
    private val exportObservers: VideoFrameBridgeAction,
    private val pixelBufferSource: VideoFrameBridgeAction,
    private val hdmiSource: VideoFrameBridgeAction,
    ndiSource: VideoFrameBridgeAction,
    private val frameFactory: DiagnosticsReporter,
    private val renderer: (Any?, Any?) -> Unit,
    private val frameListener: (Any?, Any?) -> Unit
) : CameraFrameProcessor {

    /**
     * This property and frameCallback must be assigned before their first read, or the read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pipelineState: FramePipelineState

    lateinit var frameCallback: (Any?) -> Unit

    private val ndiCallback: () -> Unit = {}

    /**
     * The pipeline is built during construction with a StageObserver of this instance. The
     * constructor's renderer becomes the pipeline's frameListener, and frameListener becomes its
     * renderListener.
     */
    val pipeline: ProductionFramePipeline = ProductionFramePipeline(
        source = source,
        fallbackSource = fallbackSource,
        settings = settings,
        stageListener = StageObserver(),
        ndiSource = ndiSource,
        baseRenderer = GlBackgroundRenderer(),
        frameFactory = frameFactory,
        stateCallback = {},
        frameListener = renderer,
        renderListener = frameListener
    )

    override fun isReady(): Boolean = pipeline.isReady()

    override fun acceptsSize(width: Int, height: Int): Boolean = pipeline.acceptsSize(width, height)

    override fun getExtraInfo(): Reporter2 = pipeline.extraInfo

    override fun reset() = pipeline.reset()

    override fun resize(width: Int, height: Int): BaseKeyReader2 = pipeline.resize(width, height)

    override fun createProcessor(latch: DownloadResourceImage): TemplateAppDescription = pipeline.createProcessor(latch)

    override fun isRenderable(): Boolean = pipeline.isRenderable()

    override fun release(): BaseKeyReader2 = pipeline.release()

    override fun init(width: Int, height: Int, inputWidth: Int): BaseKeyReader2 = pipeline.init(width, height, inputWidth)

    /**
     * The destroy and init callbacks reuse the pipeline's release and init, dropping their
     * BaseKeyReader2 results.
     */
    override fun onDestroy() { pipeline.release() }

    override fun onInit(width: Int, height: Int, inputWidth: Int) {
        pipeline.init(width, height, inputWidth)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) { pipeline.onOutputSizeChanged(width, height) }

    /**
     * Receives stage callbacks from the pipeline; an exception thrown here propagates back into
     * the pipeline call that triggered it.
     */
    private inner class StageObserver : StageListener {
        override fun onStageEvent(
            stage: ProductionFrameStage,
            event: ProductionFrameLifecycleEvent,
            context: StageContext
        ) {
            when (stage) {
                ProductionFrameStage.PROCESSOR_CHAIN -> {
                    processorChain.run {
                        when (event) {
                            // INIT hands the chain the context's texture id and size, while
                            // CONTEXT_LOST is not forwarded to the chain.
                            ProductionFrameLifecycleEvent.INIT -> onInit(context.textureId, context.width, context.height)
                            ProductionFrameLifecycleEvent.SIZE_CHANGED -> onOutputSizeChanged(context.width, context.height)
                            ProductionFrameLifecycleEvent.DESTROY -> onDestroy()
                            ProductionFrameLifecycleEvent.CONTEXT_LOST -> Unit
                        }
                    }
                }

                ProductionFrameStage.REGULAR_OBSERVER -> {
                    // 逐个分发给全部观察者，保留第一个异常并在分发完后抛出
                    var firstError: Throwable? = null
                    // The list is fetched again on every event. A non-List result throws before
                    // the loop, while a non-FrameObserver2 element fails inside the try and counts
                    // as an error.
                    for (observer in regularObservers.invoke() as List<*>) {
                        try {
                            (observer as FrameObserver2).dispatchLifecycleEvent(event, context)
                        } catch (e: Throwable) {
                            if (firstError == null) {
                                firstError = e
                            }
                        }
                    }
                    // Rethrowing only after the loop means one failing observer never stops later
                    // ones from getting the event. For example, if the second of three throws, the
                    // third still runs and the second's error surfaces afterwards.
                    if (firstError != null) {
                        throw firstError
                    }
                }

                // Export observers get lifecycle events under the same collect-then-rethrow rule,
                // but onStageDraw does not send them frames.
                ProductionFrameStage.EXPORT_OBSERVER -> {
                    var firstError: Throwable? = null
                    for (observer in exportObservers.invoke() as List<*>) {
                        try {
                            (observer as FrameObserver2).dispatchLifecycleEvent(event, context)
                        } catch (e: Throwable) {
                            if (firstError == null) {
                                firstError = e
                            }
                        }
                    }
                    if (firstError != null) {
                        throw firstError
                    }
                }

                // Only size changes reach the pixel-buffer output here, since its frames arrive
                // through onStageDraw; a missing output is skipped.
                ProductionFrameStage.PIXEL_BUFFER -> {
                    if (event == ProductionFrameLifecycleEvent.SIZE_CHANGED) {
                        pixelBufferSource.bridge.pixelBufferOutput?.onSizeChanged()
                    }
                }

                ProductionFrameStage.NDI -> {
                    if (event == ProductionFrameLifecycleEvent.INIT) {
                        ndiCallback()
                    }
                }

                // The HDMI output is started on INIT and stopped on DESTROY, so it only runs
                // between those two stage events; a null output makes both no-ops.
                ProductionFrameStage.HDMI -> {
                    when (event) {
                        ProductionFrameLifecycleEvent.INIT -> {
                            hdmiSource.bridge.hdmiOutput?.start()
                        }

                        ProductionFrameLifecycleEvent.DESTROY -> hdmiSource.bridge.hdmiOutput?.stop()
                        ProductionFrameLifecycleEvent.SIZE_CHANGED,
                        ProductionFrameLifecycleEvent.CONTEXT_LOST -> Unit
                    }
                }

                ProductionFrameStage.BEAUTY_BASE,
                ProductionFrameStage.FINAL_OUTPUT,
                ProductionFrameStage.BASE_FALLBACK -> Unit
            }
        }

        /**
         * Called per frame for each stage; targetSize is used only by the processor chain.
         */
        override fun onStageDraw(
            stage: ProductionFrameStage,
            frame: ProductionFrame,
            targetSize: CameraProcessOutputGeometry
        ) {
            when (stage) {
                // The chain draws from the source texture and buffer into the requested output
                // geometry.
                ProductionFrameStage.PROCESSOR_CHAIN -> {
                    processorChain.processFrame(
                        frame.sourceTextureId,
                        frame.textureBuffer,
                        frame.width,
                        frame.height,
                        targetSize
                    )
                }

                // Observers receive the output texture rather than the source one, along with a
                // null buffer, and failures are handled as in onStageEvent.
                ProductionFrameStage.REGULAR_OBSERVER -> {
                    var firstError: Throwable? = null
                    for (observer in regularObservers.invoke() as List<*>) {
                        try {
                            (observer as FrameObserver2).onTextureFrame(
                                3553,
                                frame.outputTextureId,
                                null,
                                frame.width,
                                frame.height,
                                frame.timestampNs,
                                frame.frameIndex
                            )
                        } catch (e: Throwable) {
                            if (firstError == null) {
                                firstError = e
                            }
                        }
                    }
                    if (firstError != null) {
                        throw firstError
                    }
                }

                // Each frame is converted and handed to the pixel-buffer output only when that
                // output exists.
                ProductionFrameStage.PIXEL_BUFFER -> {
                    pixelBufferSource.bridge.pixelBufferOutput?.renderFrame(frame.toThunderVideoFrame(), true)
                }

                ProductionFrameStage.HDMI -> {
                    hdmiSource.bridge.hdmiOutput?.let { output ->
                        frame.toThunderVideoFrame()
                        output.sendFrame()
                    }
                }

                // These stages need no per-frame work in this class.
                ProductionFrameStage.BEAUTY_BASE,
                ProductionFrameStage.BASE_FALLBACK,
                ProductionFrameStage.EXPORT_OBSERVER,
                ProductionFrameStage.NDI,
                ProductionFrameStage.FINAL_OUTPUT -> Unit
            }
        }
    }
}
