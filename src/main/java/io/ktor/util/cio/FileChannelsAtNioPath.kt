package io.ktor.util.cio

import io.ktor.utils.io.WriterScope
import java.nio.file.Files
import java.nio.file.Path

/**
 * Writes bytes [start]..[endInclusive] of the file at [path] into this writer, closing the file channel afterwards.
 */
private suspend fun WriterScope.writeRange(start: Long, endInclusive: Long, fileLength: Long, path: Path) {
    require(start >= 0L) { "start position shouldn't be negative but it is $start" }
    require(endInclusive <= fileLength - 1L) {
        "endInclusive points to the position out of the file: " +
            "file size = $fileLength, endInclusive = $endInclusive"
    }

    Files.newByteChannel(path).use { channel ->
        a(channel, this, start, endInclusive)
    }
}
