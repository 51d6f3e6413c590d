package unnamed

/** One overlay layer renderer of the frame compositor: a GPU filter. */
typealias ILayerRenderer = GpuFilter
