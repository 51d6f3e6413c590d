/*
 * The app's name for the update listener.
 */
package unnamed

typealias UpgradeCallback = UpdateListener
