package unnamed

/** The request header builders of the platform-auth requests: ktor's. */
typealias HeadersBuilder = io.ktor.http.HeadersBuilder
typealias HeaderBuilder = io.ktor.http.HeadersBuilder
