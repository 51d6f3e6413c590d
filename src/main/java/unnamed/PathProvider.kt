/*
 * Effect paths as the promotion cache names them.
 */
package unnamed

internal typealias PathProvider = EffectPaths
