package com.yy.yycampro.home.main.resourcelibrary.official

import io.ktor.http.HeadersBuilder

class QueryCategoryHeaders(private val params: Map<String, String>?) : (HeadersBuilder) -> Unit {

    /**
     * A null map adds nothing. Otherwise each entry is appended in map iteration order.
     */
    override fun invoke(headersBuilder: HeadersBuilder) {
        params?.forEach {
            headersBuilder.append(it.key, it.value)
        }
    }
}
