/*
 * Marker class with HIDDEN-level deprecation, so Kotlin source cannot reference it.
 */
package unnamed

@Deprecated(
    message = "Inserted into generated code and should not be used directly",
    level = DeprecationLevel.HIDDEN
)
public class GeneratedCodeMarker
