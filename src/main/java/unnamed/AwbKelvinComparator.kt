/*
 * Orders AWB presets by ascending reference Kelvin. Both presets must be non-null, or the !!
 * throws NullPointerException.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraAwbPreset

class AwbKelvinComparator : Comparator<CameraAwbPreset> {
    override fun compare(left: CameraAwbPreset?, right: CameraAwbPreset?): Int {
        return compareValues(left!!.referenceKelvin, right!!.referenceKelvin)
    }
}
