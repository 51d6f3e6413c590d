/*
 * A value a frame processor reads afresh for every frame (whether it is enabled, the current
 * pipeline config).
 */
package unnamed

typealias CaptureInput<T> = () -> T
