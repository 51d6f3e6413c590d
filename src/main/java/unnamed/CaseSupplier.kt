package unnamed

/**
 * A no-argument callback with nothing left to do when it runs: the login waiting dialog's end, the
 * logout dialog's cancel button; kind only tells the call sites apart.
 */
class CaseSupplier(val kind: Int) : () -> Unit {
    override fun invoke() {
    }
}
