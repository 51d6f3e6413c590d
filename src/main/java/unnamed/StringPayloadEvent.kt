/*
 * Declares a ParentAdapter subtype that carries a single String value.
 */
package unnamed

internal class StringPayloadEvent(val value: String) : ParentAdapter()
