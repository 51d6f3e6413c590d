package unnamed

/** The home module looks its services up through the service accessor. */
typealias HomeServices = ServiceAccessor
