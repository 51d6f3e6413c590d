/*
 * Parses HTTP response headers: Set-Cookie values become cookies handed to a cookie jar, the
 * response code and headers decide whether a body is expected, and authentication challenge lists
 * are read from a byte buffer into scheme and parameter maps. Cookie parsing works on string
 * offsets, stepping from one ';'-separated attribute to the next and dropping the whole cookie on
 * a bad name, value or domain. Challenge parsing consumes the buffer from the front through
 * readUtf8Token, parseQuotedString and skipCommasAndWhitespace, carrying one read-ahead token
 * between challenges. A malformed challenge stops parsing but keeps those already added.
 */
package unnamed

import java.util.Collections
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Response
import okhttp3.internal.publicsuffix.PublicSuffixDatabase
import okio.ByteString
import okhttp3.CookieJar

/**
 * Bytes that parseQuotedString searches for: the closing quote, or an escape byte whose following
 * byte is copied literally.
 */
val quoteBytes: ByteString = ByteString.a.b("")

/**
 * Bytes that end a token in readUtf8Token.
 */
val tokenDelimiters: ByteString = ByteString.a.b("")

fun saveCookies(
    cookieJar: CookieJar,
    url: HttpUrl,
    headers: Headers,
) {
    // The jar would discard everything, so parsing is skipped entirely.
    if (cookieJar === CookieJar.NO_COOKIES) return
    // mapNotNull turns each rejected header into null, so the list holds only accepted cookies,
    // and it is wrapped read-only before it reaches the jar.
    val list = Collections.unmodifiableList(headers.values("Set-Cookie").mapNotNull { setCookie ->
        val nowMs: Long = System.currentTimeMillis()
        val semicolon = setCookie.delimiterOffset(';')
        val equalsSign = setCookie.delimiterOffset('=', 0, semicolon)
        // Both offsets land on the same place when there is no '=' before the first ';', so there
        // is no name=value pair and the cookie is dropped.
        if (equalsSign == semicolon) return@mapNotNull null
        val nameStart = indexOfFirstNonAsciiWhitespace(0, equalsSign, setCookie)
        val cookieName = setCookie.substring(nameStart, indexOfLastNonAsciiWhitespace(nameStart, equalsSign, setCookie))
        // The name must be non-empty, and a control or non-ASCII character in the name or the
        // value rejects the cookie; an empty value is allowed.
        if (cookieName.isEmpty() || cookieName.indexOfControlOrNonAscii() != -1) return@mapNotNull null
        val valueStart = indexOfFirstNonAsciiWhitespace(equalsSign + 1, semicolon, setCookie)
        val cookieValue = setCookie.substring(valueStart, indexOfLastNonAsciiWhitespace(valueStart, semicolon, setCookie))
        if (cookieValue.indexOfControlOrNonAscii() != -1) return@mapNotNull null
        // -1 marks that no Max-Age was seen; Long.MIN_VALUE later marks a Max-Age of zero or less.
        var deltaSeconds = -1L
        // Default expiry and the upper clamp for Max-Age below; a cookie with neither attribute
        // keeps it and stays non-persistent.
        var expiresAt: Long = 253402300799999L
        var domain: String? = null
        var path: String? = null
        var secureOnly = false
        var httpOnly = false
        // A cookie stays host-only unless a Domain attribute is accepted.
        var hostOnly = true
        var persistent = false
        // Attributes start after the first ';'; with no ';' position is length + 1 and the loop
        // never runs.
        var position = semicolon + 1
        val limit = setCookie.length
        while (position < limit) {
            val attributePairEnd = setCookie.delimiterOffset(';', position, limit)
            val pairEqualsSign = setCookie.delimiterOffset('=', position, attributePairEnd)
            val attributeNameStart = indexOfFirstNonAsciiWhitespace(position, pairEqualsSign, setCookie)
            val attributeName = setCookie.substring(
                attributeNameStart,
                indexOfLastNonAsciiWhitespace(attributeNameStart, pairEqualsSign, setCookie)
            )
            // Flag attributes without '=', such as Secure, get an empty value.
            val attributeValue =
                if (pairEqualsSign < attributePairEnd) {
                    val attributeValueStart =
                        indexOfFirstNonAsciiWhitespace(pairEqualsSign + 1, attributePairEnd, setCookie)
                    setCookie.substring(
                        attributeValueStart,
                        indexOfLastNonAsciiWhitespace(attributeValueStart, attributePairEnd, setCookie)
                    )
                } else ""
            when {
                attributeName.equals("expires", ignoreCase = true) -> {
                    try {
                        expiresAt = Cookie2.parseExpires(attributeValue.length, attributeValue)
                        persistent = true
                    } catch (e: IllegalArgumentException) {
                        // Ignore this attribute, it isn't recognizable as a date.
                    }
                }
                attributeName.equals("max-age", ignoreCase = true) -> {
                    try {
                        deltaSeconds = try {
                            val parsed = attributeValue.toLong()
                            // Zero or negative ages become Long.MIN_VALUE, which later sets
                            // expiresAt to the earliest possible time; for example Max-Age=0 or
                            // Max-Age=-5.
                            if (parsed <= 0L) Long.MIN_VALUE else parsed
                        } catch (e: NumberFormatException) {
                            // A value too large for a Long counts only if it matches the pattern:
                            // a leading minus then gives Long.MIN_VALUE and anything else
                            // Long.MAX_VALUE; otherwise the exception reaches the outer catch and
                            // the attribute is ignored.
                            if (!Regex("").matches(attributeValue)) throw e
                            if (attributeValue.startsWith("-")) Long.MIN_VALUE else Long.MAX_VALUE
                        }
                        persistent = true
                    } catch (e: NumberFormatException) {
                        // Ignore this attribute, it isn't recognizable as a max age.
                    }
                }
                attributeName.equals("domain", ignoreCase = true) -> {
                    try {
                        // A trailing dot rejects the attribute; a leading dot is stripped, so
                        // '.example.com' is canonicalised as 'example.com'.
                        require(!attributeValue.endsWith("."))
                        val canonicalDomain = attributeValue.removePrefix(".").toCanonicalHost()
                            ?: throw IllegalArgumentException()
                        domain = canonicalDomain
                        hostOnly = false
                    } catch (e: IllegalArgumentException) {
                        // Ignore this attribute, it isn't recognizable as a domain.
                    }
                }
                attributeName.equals("path", ignoreCase = true) -> {
                    // The path is kept as given; a value not starting with '/' is replaced by the
                    // default further down.
                    path = attributeValue
                }
                attributeName.equals("secure", ignoreCase = true) -> {
                    secureOnly = true
                }
                attributeName.equals("httponly", ignoreCase = true) -> {
                    httpOnly = true
                }
            }
            position = attributePairEnd + 1
        }
        // Max-Age takes precedence over Expires and is clamped to the latest HTTP date.
        if (deltaSeconds == Long.MIN_VALUE) {
            expiresAt = Long.MIN_VALUE
        } else if (deltaSeconds != -1L) {
            // 9223372036854775 is Long.MAX_VALUE / 1000, so larger ages saturate instead of
            // overflowing when turned into milliseconds; for example Max-Age=3600 gives 3,600,000
            // ms.
            val deltaMilliseconds = if (deltaSeconds <= 9223372036854775L) deltaSeconds * 1000L else Long.MAX_VALUE
            val candidate = nowMs + deltaMilliseconds
            // A sum that overflows wraps below nowMs and, like any time past the limit, falls back
            // to the latest date.
            expiresAt = if (candidate >= nowMs && candidate <= 253402300799999L) candidate else 253402300799999L
        }
        val host = url.host
        val canDomain: String
        if (domain == null) {
            // Without a Domain attribute the cookie belongs to the request host.
            canDomain = host
        } else {
            // Reject the cookie if the domain doesn't match the request host.
            if (host != domain && (!host.endsWith(domain) || host[host.length - domain.length - 1] != '.' ||
                    IP_ADDRESS.matches(host))
            ) {
                return@mapNotNull null
            }
            canDomain = domain
        }
        // Reject cookies set for a public suffix.
        if (host.length != canDomain.length &&
            PublicSuffixDatabase.get().getEffectiveTldPlusOne(canDomain) == null
        ) {
            return@mapNotNull null
        }
        val canPath = when {
            path == null || !path.startsWith("/") -> {
                // Default to the request path up to its last slash.
                val encodedPath = url.encodedPath
                // Example: '/a/b/c' gives '/a/b'; '/c' has its last slash at 0 and gives '/'.
                val lastSlashOffset = encodedPath.lastIndexOf('/')
                when {
                    lastSlashOffset != 0 -> encodedPath.substring(0, lastSlashOffset)
                    else -> "/"
                }
            }
            else -> path
        }
        Cookie2(
            name = cookieName,
            value = cookieValue,
            expiresAt = expiresAt,
            domain = canDomain,
            path = canPath,
            secure = secureOnly,
            httpOnly = httpOnly,
            persistent = persistent,
            hostOnly = hostOnly
        )
    })
    // The jar is not called when every cookie was rejected.
    if (list.isNotEmpty()) {
        cookieJar.saveFromResponse(url, list)
    }
}

fun hasBody(response: Response): Boolean {
    // HEAD requests never yield a body regardless of the response headers.
    if (response.request.method == "HEAD") {
        return false
    }
    val responseCode = response.code
    // Any code outside 100–199 other than 204 and 304 implies a body, and those exceptions still
    // get one when a Content-Length other than -1 is present; a 204 with neither a length nor
    // chunked encoding returns false.
    if ((
            (responseCode < 100 || responseCode >= 200) &&
                responseCode != 204 &&
                responseCode != 304
            ) ||
        response.headersContentLength() != -1L
    ) {
        return true
    }
    // Last case for the bodiless codes: a chunked Transfer-Encoding, compared without regard to
    // case.
    return "chunked".equals(response.headers["Transfer-Encoding"], ignoreCase = true)
}

/**
 * Appends each challenge read from the buffer to challenges; parsing ends at the end of input or
 * at the first malformed part, keeping the challenges already added.
 */
fun parseChallenges(requestBuffer: Buffer2, challenges: ArrayList<Challenge>) {
    // Holds a token already read that starts the next challenge, or null when the next scheme must
    // still be read.
    var peek: String? = null
    while (true) {
        // Read the scheme name, skipping any separators in front of it.
        if (peek == null) {
            requestBuffer.skipCommasAndWhitespace()
            peek = requestBuffer.readUtf8Token()
            if (peek == null) {
                return
            }
        }
        val schemeName = peek

        // True when a comma separated the scheme from the next token, which rules out a token68
        // value.
        val commaPrefixed = requestBuffer.skipCommasAndWhitespace()
        var nextTokenOrParamName = requestBuffer.readUtf8Token()
        if (nextTokenOrParamName == null) {
            // A scheme without parameters is only accepted at the end of the header.
            if (requestBuffer.exhausted()) {
                challenges.add(Challenge(schemeName, emptyMap()))
            }
            return
        }

        // Counts the '=' bytes right after the token, which tells a parameter name (one '=') from
        // a token68 value with padding.
        var eqCount = requestBuffer.skipTrailingEquals()
        val commaSuffixed = requestBuffer.skipCommasAndWhitespace()

        // A lone token followed by a comma or the end is a single token68 parameter.
        if (!commaPrefixed && (commaSuffixed || requestBuffer.exhausted())) {
            // The consumed padding is appended again, so token 'abc' followed by two '=' gives
            // 'abc=='; the null map key marks a token68.
            val singleParam = nextTokenOrParamName + "=".repeat(eqCount)
            challenges.add(Challenge(schemeName, Collections.singletonMap<String?, String>(null, singleParam)))
            peek = null
            continue
        }

        // Otherwise read name=value parameters until the next challenge starts.
        val param = LinkedHashMap<String?, String>()
        eqCount += requestBuffer.skipTrailingEquals()
        while (true) {
            if (nextTokenOrParamName == null) {
                nextTokenOrParamName = requestBuffer.readUtf8Token()
                // A comma right after a new token means it has no '=', so it ends these parameters
                // and is kept as the next scheme.
                if (requestBuffer.skipCommasAndWhitespace()) {
                    break
                }
                eqCount = requestBuffer.skipTrailingEquals()
            }
            // A token without '=' is the scheme name of the next challenge.
            if (eqCount == 0) {
                break
            }
            // Two or more '=' after a name, or a comma straight after the '=', ends all parsing.
            if (eqCount > 1 || requestBuffer.skipCommasAndWhitespace()) {
                return
            }
            val value = if (!requestBuffer.exhausted() && requestBuffer.getByte(0L) == '"'.code.toByte()) {
                // This is a quoted string
                parseQuotedString(requestBuffer)
            } else {
                requestBuffer.readUtf8Token()
            }
            // A non-null result from put means the name repeated; each value must also be followed
            // by a comma or the end of input.
            if (value == null || param.put(nextTokenOrParamName, value) != null ||
                !requestBuffer.skipCommasAndWhitespace() &&
                !requestBuffer.exhausted()
            ) {
                return // Malformed or duplicate parameter.
            }
            nextTokenOrParamName = null
        }
        challenges.add(Challenge(schemeName, param))
        // The token that ended the parameter loop, if any, becomes the next scheme name.
        peek = nextTokenOrParamName
    }
}

/**
 * Reads bytes up to the first delimiter, or the whole buffer when there is none; returns null
 * without consuming anything when the buffer is empty or starts with a delimiter.
 */
fun Buffer2.readUtf8Token(): String? {
    var index = indexOfElement(tokenDelimiters)
    if (index == -1L) index = size
    if (index == 0L) return null
    return readString(index, Charsets.UTF_8)
}

private fun parseQuotedString(requestBuffer: Buffer2): String? {
    // Precondition: the buffer starts at the opening quote, otherwise require throws
    // IllegalArgumentException.
    require(requestBuffer.readByte() == '"'.code.toByte())
    val result = Buffer2()
    while (true) {
        val index = requestBuffer.indexOfElement(quoteBytes)
        // No closing quote was found, so the string is unterminated.
        if (index == -1L) {
            return null
        }
        if (requestBuffer.getByte(index) == '"'.code.toByte()) {
            // The content is moved first, then the closing quote is consumed so the caller resumes
            // after it.
            result.moveFrom(requestBuffer, index)
            requestBuffer.readByte()
            return result.readUtf8()
        }
        // An escape byte as the last byte has nothing to escape, so the string is rejected.
        if (requestBuffer.size == index + 1L) {
            return null
        }
        // Take the prefix, drop the escape byte and keep the byte that follows it.
        result.moveFrom(requestBuffer, index)
        requestBuffer.readByte()
        result.moveFrom(requestBuffer, 1L)
    }
}

/**
 * Consumes leading commas, spaces and tabs and reports whether at least one comma was among them:
 * ' ,\t x' leaves 'x' and returns true, while '  x' returns false.
 */
fun Buffer2.skipCommasAndWhitespace(): Boolean {
    var comma = false

    while (!exhausted()) {
        when (getByte(0L)) {
            ','.code.toByte() -> {
                readByte()
                comma = true
            }
            ' '.code.toByte(), '\t'.code.toByte() -> readByte()
            else -> break
        }
    }

    return comma
}
