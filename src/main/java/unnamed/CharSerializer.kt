/*
 * Serializes Char with one shared descriptor named kotlin.Char, passing values straight to the
 * given decoder or encoder.
 */
package unnamed

@PublishedApi
internal object CharSerializer : zi2<Char> {
    private val descriptor = yo3("kotlin.Char", xo3.c.a)
    override fun a(): zb4 = descriptor
    override fun d(decoder: dp0): Char = decoder.u()
    override fun e(encoder: d51, value: Char) { encoder.y(value) }
}
