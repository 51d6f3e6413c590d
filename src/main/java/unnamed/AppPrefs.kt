/*
 * The beauty module's preference files, which SharedPrefsUtils opens.
 */
package unnamed

typealias AppPrefs = SharedPrefsUtils
