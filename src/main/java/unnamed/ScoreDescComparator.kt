/*
 * Orders tile states by their selected value in descending order, because b is compared before a.
 */
package unnamed

import kotlin.comparisons.compareValues

class ScoreDescComparator<T> : Comparator<NewRtmpTileUiState> {
    override fun compare(a: NewRtmpTileUiState, b: NewRtmpTileUiState): Int =
        compareValues(b.selected, a.selected)
}
