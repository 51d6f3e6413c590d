/*
 * The service lookup under the name some callers use.
 */
package unnamed

typealias ServiceLocator = AxisCenter
