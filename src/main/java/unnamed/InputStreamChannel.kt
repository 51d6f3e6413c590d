/*
 * Wraps the stream in an InputStreamSource and passes it, with Dispatchers.IO, to c.
 */
package unnamed

import io.ktor.utils.io.jvm.javaio.c

import java.io.InputStream

import kotlinx.coroutines.Dispatchers

public fun InputStream.toReadChannel(): c {
    return c(
        InputStreamSource(this),
        Dispatchers.IO,
    )
}
