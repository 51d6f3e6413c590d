package unnamed

/** The method of a platform-auth HTTP request: ktor's. */
typealias HttpMethod = io.ktor.http.HttpMethod

/** The methods the platform-auth requests use, by their upper-case names. */
object HttpMethods {
    @JvmField val GET: HttpMethod = HttpMethod.Get
    @JvmField val POST: HttpMethod = HttpMethod.Post
}
