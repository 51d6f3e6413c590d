/*
 * The VIP guide of the video format panel asks the current home screen (ActivityTracker.current)
 * for its layout, as the other VIP guides do.
 */
package unnamed

typealias DataRepo = ActivityTracker
