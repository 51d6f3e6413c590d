/*
 * Builds the camera a video capability session uses, once, on first demand, from the application
 * context.
 */
package unnamed

import android.content.Context

fun interface CameraFactory {
    fun create(context: Context): CameraApi
}
