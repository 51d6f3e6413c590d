/*
 * Callback that is given a flag telling whether the orientation is now landscape.
 */
package tv.athena.live.beauty.core.api

interface IOrientationChanged {
    fun onOrientationChanged(isLandscape: Boolean)
}
