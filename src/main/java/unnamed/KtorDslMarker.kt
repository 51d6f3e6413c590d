/*
 * Declares an empty public class marked with Ktor's KtorDsl annotation. It has no members or
 * state.
 */
package unnamed

import io.ktor.util.KtorDsl

@KtorDsl
public class KtorDslMarker
