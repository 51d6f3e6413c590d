/*
 * Creates the USB preview source manager of a capability session for an app context.
 */
package unnamed

import android.content.Context

fun interface SourceManagerFactory {
    fun create(context: Context): DisplaySetManager
}
