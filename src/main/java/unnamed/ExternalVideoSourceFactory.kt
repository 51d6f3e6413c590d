package unnamed

/** Resolves the external video sources (USB, files...) a camera service opens: a source resolver. */
typealias ExternalVideoSourceFactory = Resolver
