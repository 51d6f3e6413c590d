/*
 * The result reporter of the update flow, as its delayed retry calls it.
 */
package unnamed

typealias RetryReporter = ResultReporter
