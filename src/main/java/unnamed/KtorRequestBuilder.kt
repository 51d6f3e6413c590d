/*
 * Mutable request settings that start empty: every part is null and port is 0 until set.
 */
package unnamed

import io.ktor.util.KtorDsl

@KtorDsl
public class KtorRequestBuilder {
    public var headers: RequestPart? = null
    public var body: RequestPart? = null
    public var url: CallbackDispatcher? = null
    public var block: Function2<*, *, *>? = null
    public var attributes: LambdaDispatcher? = null
    public var port: Int = 0
}
