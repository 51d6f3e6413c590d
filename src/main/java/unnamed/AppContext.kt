/*
 * The app context, which AppContextHolder holds.
 */
package unnamed

typealias AppContext = AppContextHolder
