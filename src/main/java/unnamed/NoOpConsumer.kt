/*
 * Accepts a RequestBuilder and does nothing with it, returning Unit.
 */
package unnamed

class NoOpConsumer : Function1<RequestBuilder, Unit> {
    override fun invoke(builder: RequestBuilder) {
    }
}
