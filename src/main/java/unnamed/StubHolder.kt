/*
 * Gives StubHolder a shared instance, EMPTY, whose class adds no members.
 */
package unnamed

interface StubHolder {
    class Holders {
        class NoOpImpl : StubHolder
    }

    companion object {
        @JvmField
        val EMPTY: StubHolder = Holders.NoOpImpl()
    }
}
