/*
 * Provides guarded accessors over the injected beautyInjectContext. Each one reads the lateinit
 * property inside a try block. If the property was never assigned, or the call fails, the error is
 * logged under the tag "Injects" and a fallback is returned: null for the context, system service
 * and resources, File("") for the files dir, and "" for strings. Callers must handle these
 * fallbacks instead of catching exceptions.
 */
package tv.athena.live.beauty.utils

import android.content.Context
import android.content.res.Resources
import java.io.File

class SafeContextWrapper {

    companion object {

        fun getContext(): Context? {
            try {
                // Touching packageName forces the lateinit read inside the try, so an unset
                // context yields null here instead of throwing later in the caller.
                return beautyInjectContext.packageName.let {
                    beautyInjectContext
                }
            } catch (e: Exception) {
                LogWrapper.error("Injects", "getContext error", e)
                return null
            }
        }

        fun getFilesDir2(): File {
            try {
                beautyInjectContext.filesDir.let {
                    return it
                }
            } catch (e: Exception) {
                LogWrapper.error("Injects", "filesDir error", e)
                return File("")
            }
        }

        fun getSystemService2(name:String):Any?{
            try {
                return beautyInjectContext.getSystemService(name)
            } catch (e: Exception) {
                LogWrapper.error("Injects", "getSystemService error", e)
                return null
            }
        }

        fun getString2(resId:Int):String{
            try {
                // An unknown resId also lands in the catch, since getString throws
                // Resources.NotFoundException for it.
                return beautyInjectContext.getString(resId)
            } catch (e: Exception) {
                LogWrapper.error("Injects", "getString error", e)
                return ""
            }
        }

        fun getResources2(): Resources? {
            try {
                beautyInjectContext.resources.let {
                    return it
                }
            } catch (e: Exception) {
                LogWrapper.error("Injects", "resources error", e)
                return null
            }
        }

    }

}
