/*
 * Builds and reads URL query strings, and looks up a string resource after switching the app
 * context to Simplified Chinese. The append methods add only keys absent from the URL's existing
 * query, so present values are never overwritten, and on any exception they log and return the
 * input URL. parseQueryParams splits the URL by hand and returns whatever it had collected when an
 * error occurs.
 */
package unnamed

import android.net.Uri
import com.yy.yycampro.baselib.framework.webview.WebViewUtils
import com.yy.yycampro.baselib.utils.LanguageUtil
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale

/**
 * URL 参数工具类
 */
public object UrlParamUtils {
    /**
     * 添加额外参数到URL
     *
     * @param url 原始URL
     * @param extraParams 额外参数
     * @return 添加参数后的URL
     */
    @JvmStatic
    public fun appendUrlParams(url: String, extraParams: Map<String, Any>): String =
        try {
            val parse = Uri.parse(url)
            val builder: Uri.Builder = parse.buildUpon()
            // Existing names are read from the original URL, so an extra param whose key is
            // already present is skipped.
            val queryParameterNames = parse.queryParameterNames

            // extra params
            extraParams.forEach { (key, value) ->
                if (!queryParameterNames.contains(key)) {
                    // Values are added through toString.
                    builder.appendQueryParameter(key, value.toString())
                }
            }
            val result = builder.build().toString()
            result
        } catch (e: Exception) {
            TextUtils2.logErrorWithMessage(e, "e: ", "String.appendUrlParam")
            url
        }

    @JvmStatic
    fun appendLanguageParams(url: String):String{
        try {
            // Only URLs accepted by checkJsBridgeDomain get language params; any other URL is
            // returned as is.
            return if (WebViewUtils.checkJsBridgeDomain(url)) {
                val parse = Uri.parse(url)
                val builder: Uri.Builder = parse.buildUpon()
                val queryParameterNames = parse.queryParameterNames

                // lang and language both receive the same language code, and each is added only if
                // it is missing.
                if (!queryParameterNames.contains("lang")) {
                    builder.appendQueryParameter("lang", LanguageUtil.getLanguageCode())
                }
                if (!queryParameterNames.contains("language")) {
                    builder.appendQueryParameter("language", LanguageUtil.getLanguageCode())
                }
                builder.build().toString()
            }else url
        } catch (e: Exception) {
            TextUtils2.logErrorWithMessage(e, "e: ", "String.appendUrlParam")
            return url
        }
    }

    @JvmStatic
    fun getLocalizedString(resId: Int, owner: Any): String {
        val context = AppContextHolder.getAppContext()

        // The locale is applied before getString, so the lookup uses the Simplified Chinese
        // resources.
        LocaleSetter.setLocale(context, Locale.SIMPLIFIED_CHINESE)

        val localizedString = AppContextHolder.getAppContext().getString(resId)
        return localizedString
    }

    @JvmStatic
    fun parseQueryParams(url: String): LinkedHashMap<String, String> {
        val paramMap = linkedMapOf<String, String>()

        try {
            val questionMarkIndex = url.indexOf("?")
            // A missing '?' or a '?' as the last character leaves the map empty.
            if (questionMarkIndex != -1 && questionMarkIndex < url.length - 1) {
                val queryString = url.substring(questionMarkIndex + 1)
                val paramPairs = queryString.split("&")

                for (paramPair in paramPairs) {
                    val equalSignIndex = paramPair.indexOf("=")
                    // Pairs with '=' first or last are dropped, and everything after the first '='
                    // is the value: "x?a=1&b=&c=%20d" gives a=1 and c=" d", since trimming happens
                    // before decoding.
                    if (equalSignIndex > 0 && equalSignIndex < paramPair.length - 1) {
                        val key = paramPair.take(equalSignIndex).trim()
                        val value = paramPair.substring(equalSignIndex + 1).trim()
                        // A repeated key overwrites the earlier value but keeps its first
                        // insertion position.
                        paramMap[URLDecoder.decode(key, StandardCharsets.UTF_8.name())] =
                            URLDecoder.decode(value, StandardCharsets.UTF_8.name())
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return paramMap
    }
}
