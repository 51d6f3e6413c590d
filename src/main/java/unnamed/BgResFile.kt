/*
 * Holds a background resource's file path; equality depends only on that path.
 */
package unnamed

data class BgResFile(val bgFilePath: String ) {
    override fun toString(): String = "VirBgResFile(bgFilePath=$bgFilePath')"
}
