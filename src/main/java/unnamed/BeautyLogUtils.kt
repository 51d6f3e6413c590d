/*
 * Lets the beauty module call LogUtil under its own name.
 */
package unnamed

typealias BeautyLogUtils = LogUtil
