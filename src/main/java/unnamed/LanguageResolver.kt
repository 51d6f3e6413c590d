/*
 * Material regions by language code, named in the user's language.
 */
package unnamed

import com.yy.yycampro.home.main.resourcelibrary.official.MaterialRegions

object LanguageResolver {
    fun supportedRegion(code: String): MaterialRegion = MaterialRegions.createRegion(code)
}

/** A string resource shown in the region picker. */
fun getShowString(resId: Int, resolver: LanguageResolver): String = AppContextHolder.appContext.getString(resId)
