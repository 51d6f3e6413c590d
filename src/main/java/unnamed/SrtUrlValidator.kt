package unnamed

import com.yy.yycampro.home.main.ui.startway.rtmp.data.SrtUrlValidationError
import java.net.URI

object SrtUrlValidator {
    @JvmStatic
    fun validate(raw: String): SrtUrlValidationError? {
        val url = raw.trim()
        if (url.isEmpty()) {
            return SrtUrlValidationError.EMPTY
        }

        val hasUnsupportedScheme = url.startsWith("srt://").not() || url.any(Char::isWhitespace)
        if (hasUnsupportedScheme) {
            return SrtUrlValidationError.INVALID_FORMAT
        }

        val uri = runCatching { URI(url) }.getOrNull()
        if (uri == null || uri.scheme != "srt" || uri.rawAuthority.isNullOrBlank() || uri.host.isNullOrBlank()) {
            return SrtUrlValidationError.INVALID_FORMAT
        }

        if (uri.port !in 1..65535) {
            return SrtUrlValidationError.INVALID_PORT
        }

        return null
    }
}
