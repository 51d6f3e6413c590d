/*
 * Holds one mutable, nullable group identifier as a data class value.
 */
package unnamed

data class MattingViewPageUpdateInfo(
    var groupBid: String?
)
