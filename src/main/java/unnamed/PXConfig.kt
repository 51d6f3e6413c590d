/*
 * The PC live settings live in the app's common preferences.
 */
package unnamed

typealias PXConfig = CommonPrefs
