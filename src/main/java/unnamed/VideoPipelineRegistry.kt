/*
 * Registry type whose companion exposes a null value named none and returns
 * DefaultPipelineRegistry from getDefault.
 */
package unnamed

interface VideoPipelineRegistry : PipelineRegistryBase {
    companion object {
        val none: VideoPipelineRegistry? = null

        fun getDefault(): VideoPipelineRegistry = DefaultPipelineRegistry
    }
}
