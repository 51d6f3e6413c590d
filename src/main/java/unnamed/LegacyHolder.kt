/*
 * Declares a deprecated holder that nests a Marker interface containing an empty EmptyEntry class.
 */
package unnamed

@Deprecated("old stuff")
class LegacyHolder {
    interface Marker {

        class EmptyEntry
    }
}
