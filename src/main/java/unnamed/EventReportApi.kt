package unnamed

/**
 * Marks the reporter through which the transfer managers send progress, completion and errors.
 */
interface EventReportApi
