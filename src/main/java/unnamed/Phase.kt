/*
 * A named marker whose string form wraps the name in quotes.
 */
package unnamed

public class Phase(@JvmField public val name: String) {
    public override fun toString(): String = "Phase('${name}')"
}
