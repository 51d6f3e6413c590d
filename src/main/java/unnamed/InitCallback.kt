package unnamed

/** Run by the overlay image processor each time it has become ready on the GL thread. */
typealias InitCallback = () -> Unit
