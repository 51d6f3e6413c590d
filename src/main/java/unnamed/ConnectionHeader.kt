/*
 * Models the options of a Connection header as three booleans decoded from a bit mask plus extra
 * tokens, and renders them back as a comma-separated value. equals and hashCode cover the same
 * four fields, so equal headers hash alike. The companion builds an AsciiCharTree over the three
 * token names when the class is first loaded.
 */
package unnamed

import io.ktor.http.cio.internals.AsciiCharTree

/**
 * A cleared bit in [flags] enables the corresponding option: 1 close, 2 keep-alive, 4 upgrade.
 */
class ConnectionHeader(flags: Int) {
    /**
     * If close was specified.
     */
    val closeFlag: Boolean = (flags and 1) == 0
    /**
     * If keep-alive was specified.
     */
    val keepAliveFlag: Boolean = (flags and 2) == 0
    /**
     * If upgrade was specified.
     */
    val upgradeFlag: Boolean = (flags and 4) == 0

    /**
     * Extra tokens, non empty if present.
     */
    val extraTokens: List<String> = emptyList()

    /**
     * Builds the header value string and returns it.
     * This is usually transmitted as 'Connection' header.
     */
    fun buildHeaderValue(): String {
        return buildString {
            with(ArrayList<String>(3 + extraTokens.size)) {
                if (closeFlag) add("close")
                if (keepAliveFlag) add("keep-alive")
                if (upgradeFlag) add("Upgrade")
                if (extraTokens.isNotEmpty()) addAll(extraTokens)
                // joinTo uses its default ", " separator, so close plus upgrade gives "close,
                // Upgrade" and no flags give an empty string.
                joinTo(this@buildString)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConnectionHeader) return false
        if (this.closeFlag != other.closeFlag) return false
        if (this.keepAliveFlag != other.keepAliveFlag) return false
        if (this.upgradeFlag != other.upgradeFlag) return false
        if (this.extraTokens != other.extraTokens) return false
        return true
    }

    override fun hashCode(): Int {
        var result = closeFlag.hashCode()
        result = 31 * result + keepAliveFlag.hashCode()
        result = 31 * result + upgradeFlag.hashCode()
        result = 31 * result + extraTokens.hashCode()
        return result
    }

    override fun toString(): String {
        // The fixed strings equal what buildHeaderValue would produce for those flag sets; they
        // only avoid building a list.
        return when {
            extraTokens.isNotEmpty() -> buildHeaderValue()
            closeFlag && (!keepAliveFlag && !upgradeFlag) -> "close"
            !closeFlag && (keepAliveFlag && !upgradeFlag) -> "keep-alive"
            !closeFlag && (keepAliveFlag && upgradeFlag) -> "keep-alive, Upgrade"
            else -> buildHeaderValue()
        }
    }

    companion object {
        /**
         * Passed as flags, 0 has every bit clear and so would enable all three options.
         */
        const val NONE = 0

        init {
            AsciiCharTree.build(
                listOf(
                    "close" to ConnectionHeader(14),
                    "keep-alive" to ConnectionHeader(13),
                    "upgrade" to ConnectionHeader(11)
                ),
                { it.first.length },
                { pair, index -> pair.first[index] }
            )
        }
    }
}
