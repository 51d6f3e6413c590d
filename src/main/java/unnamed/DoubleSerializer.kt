/*
 * Serializes kotlin.Double by handing the value straight to the encoder and reading it back from
 * the decoder, under a descriptor named kotlin.Double.
 */
package unnamed

import kotlin.PublishedApi

@PublishedApi
internal object DoubleSerializer: zi2<Double> {
    private val descriptor = yo3("kotlin.Double", xo3.d_2.a)
    override fun a(): zb4 = descriptor
    override fun e(encoder: d51, value: Double) = encoder.f(value)
    override fun d(decoder: dp0): Double = decoder.s()
}
