/*
 * The capability session's default source manager: a USB preview source factory (with its device
 * registry) bound to the application context.
 */
package unnamed

import android.content.Context

class DefaultSourceManagerFactory : SourceManagerFactory {
    override fun create(context: Context): DisplaySetManager = UsbPreviewSourceFactory(context)
}
