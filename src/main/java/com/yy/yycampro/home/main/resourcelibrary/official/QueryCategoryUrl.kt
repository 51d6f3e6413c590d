package com.yy.yycampro.home.main.resourcelibrary.official

import io.ktor.http.URLBuilder

class QueryCategoryUrl(private val params: Map<String, String>?) : (URLBuilder, URLBuilder) -> Unit {

    /**
     * A null map leaves builder unchanged. Otherwise each entry is appended to its query parameters.
     */
    override fun invoke(builder: URLBuilder, urlBuilder: URLBuilder) {
        params?.forEach {
            builder.parameters.append(it.key, it.value)
        }
    }
}
