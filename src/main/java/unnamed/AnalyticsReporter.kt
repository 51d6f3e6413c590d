package unnamed

/** Statistics events go through StatReporter. */
typealias AnalyticsReporter = StatReporter
