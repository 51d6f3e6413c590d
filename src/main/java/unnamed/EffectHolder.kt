/*
 * Wraps a single effect object in an immutable holder with no behavior.
 */
package unnamed

class EffectHolder(
    val effect: tv.athena.live.beauty.component.effect.c,
)
