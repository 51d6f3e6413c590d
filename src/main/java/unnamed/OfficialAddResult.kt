/*
 * Counts of added, duplicate and failed items, plus whether a limit was exceeded.
 */
package unnamed

data class OfficialAddResult(val added: Int, val duplicated: Int, val failed: Int, val limitExceeded: Boolean)
