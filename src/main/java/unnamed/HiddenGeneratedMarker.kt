/*
 * Marker interface hidden from Kotlin source by HIDDEN deprecation; compiled code can still refer
 * to it.
 */
package unnamed

@Deprecated(
    message = "Inserted into generated code and should not be used directly",
    level = DeprecationLevel.HIDDEN
)
interface HiddenGeneratedMarker
