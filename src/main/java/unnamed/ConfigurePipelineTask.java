/*
 * Deferred Function0 that, when invoked, calls configureFramePipelineAsync on the captured
 * pipeline with the captured config and async flag and returns that call's result. The fields are
 * fixed at construction, so every invocation makes the same call.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ConfigurePipelineTask implements Function0 {
    public final FramePipelineConfigurer pipeline;
    public final CameraFrameProcessor config;
    public final boolean useAsync;

    public ConfigurePipelineTask(FramePipelineConfigurer pipeline, CameraFrameProcessor config, boolean useAsync) {
        this.pipeline = pipeline;
        this.config = config;
        this.useAsync = useAsync;
    }

    @Override
    public final Object invoke() {
        int successCode = CameraModuleService.SUCCESS_CODE;
        return this.pipeline.configureFramePipelineAsync(this.config, this.useAsync);
    }
}
