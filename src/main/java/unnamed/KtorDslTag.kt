/*
 * Declares an empty public class carrying Ktor's KtorDsl marker annotation.
 */
package unnamed

import io.ktor.util.KtorDsl

@KtorDsl
public class KtorDslTag
