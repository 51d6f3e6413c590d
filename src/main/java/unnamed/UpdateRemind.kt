/*
 * The update listener as the update helper builder holds its default (DefaultUpdateRemind).
 */
package unnamed

typealias UpdateRemind = UpdateListener
