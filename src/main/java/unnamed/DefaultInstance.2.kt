/*
 * Declares a single shared object that adds nothing to BaseSingleton.
 */
package unnamed

object DefaultInstance : BaseSingleton()
