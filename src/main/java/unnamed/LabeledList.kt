/*
 * Pairs a label with a list of items for string output.
 */
package unnamed

private class LabeledList(val label: String,
                          val items: ArrayList<Any?>) {

    /**
     * Empty items give the label and a trailing space. Otherwise "; " and the items joined by ";"
     * follow. For example, label "a" with items [1, 2] gives "a ; 1;2".
     */
    override fun toString(): String =
        "$label ${if (items.isEmpty()) "" else "; ${
            items.joinToString(";")
        }"
        }"
}
