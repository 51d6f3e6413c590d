/*
 * Runs a block only when both values are present; null otherwise.
 */
package unnamed

object NullSafety {
    inline fun <A : Any, B : Any, R> letBoth(a: A?, b: B?, block: (A, B) -> R): R? =
        if (a != null && b != null) block(a, b) else null
}
