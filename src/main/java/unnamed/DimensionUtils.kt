/*
 * dp to pixel conversion with the app's display metrics, which DialogUtils holds.
 */
package unnamed

typealias DimensionUtils = DialogUtils
