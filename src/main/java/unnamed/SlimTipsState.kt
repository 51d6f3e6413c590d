/*
 * Which slimming bubble tip the face panel shows: none, body slim, flat slim, or both.
 */
package unnamed

enum class SlimTipsState { None, BodySlim, FlatSlim, Both }

/** The beauty panel reads the user id from the user state source. */
typealias UserIdProvider = StateSource
