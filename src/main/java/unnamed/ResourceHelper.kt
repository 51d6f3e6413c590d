/*
 * The resource reader under the name some beauty classes use.
 */
package unnamed

typealias ResourceHelper = ResourceUtils
