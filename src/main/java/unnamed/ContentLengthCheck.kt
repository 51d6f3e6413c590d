/*
 * Checks a received byte count against a declared Content-Length, throwing only outside LAX mode
 * when a non-negative declared length differs.
 */
package unnamed

fun checkContentLength(contentLength: Long?, inSize: Long, mode: ContentLengthPolicy) {
    // 变长长度，无需校验内容长度
    if (contentLength == null || contentLength < 0) {
        return
    }

    // 宽松模式，无需校验内容长度
    if (mode == ContentLengthPolicy.LAX) {
        return
    }

    // 实际内容长度和预期内容长度不一致，抛出异常
    if (inSize != contentLength) {
        throw IllegalStateException(("Content-Length mismatch: expected $contentLength bytes, but received $inSize bytes"))
    }
}
