/*
 * A marker object known by its name, which DecisionMarkers makes for its decisions
 * (CONDITION_FALSE, REMOVE_PREPARED, NO_DECISION); the first commit does not hold it. Markers are
 * compared by identity and print as <name>.
 */
package unnamed

class NamedValue(val name: String) {
    override fun toString(): String = "<$name>"
}
