/*
 * Marker type whose singleton JoyPkMode prints as "JoyPK" through toString.
 */
package unnamed

interface PlaybackModeHolder {
    object JoyPkMode : PlaybackModeHolder {

        override fun toString(): String {
            return "JoyPK"
        }

    }
}
