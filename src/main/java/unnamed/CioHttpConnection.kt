/*
 * Builds a CioMessageBase from the given input and output streams.
 */
package unnamed

class CioHttpConnection(inputStream: io.ktor.http.cio.g, outputStream: io.ktor.http.cio.internals.b) : CioMessageBase(inputStream, outputStream)
