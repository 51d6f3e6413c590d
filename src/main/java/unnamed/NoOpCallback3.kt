/*
 * A callback that takes a request builder and does nothing with it.
 */
package unnamed

class NoOpCallback3 : (RequestBuilder) -> Unit {
    override fun invoke(builder: RequestBuilder) {
    }
}
