/*
 * An immutable VideoPipelineRegistry singleton with no entries: every lookup returns null or an
 * empty set, and forEach goes through the shared Headers.Util.forEach helper with this object as
 * the source.
 */
package unnamed

object EmptyHeaders : VideoPipelineRegistry {
    override fun isEmpty(): Boolean = true

    override fun values(name: String): List<String>? = null

    override fun forEach(function: (String, String) -> Unit) = Headers.Util.forEach(this,function)

    override fun isMutable(): Boolean = false

    override fun entries(): Set<Pair<String, String>> = emptySet()

    override fun get(name: String): String?  = null

    override fun names(): Set<String> = emptySet()

    override fun toString(): String = "Headers " + emptySet<String>()


}
