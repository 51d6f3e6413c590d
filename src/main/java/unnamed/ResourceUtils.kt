/*
 * Reads strings and drawables of the app by id and hands out the app context and its files
 * folder, for code that holds no context of its own.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import java.io.File

object ResourceUtils {
    @JvmStatic fun getAppContext(): Context? = AppContextHolder.appContext

    @JvmStatic fun getContext(): Context? = AppContextHolder.appContext

    @JvmStatic fun getString(id: Int): String = AppContextHolder.appContext.getString(id)

    @JvmStatic fun getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(AppContextHolder.appContext, id)

    @JvmStatic fun getRootDir(): File = AppContextHolder.appContext.filesDir
}
