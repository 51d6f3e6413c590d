package com.yy.yycampro.home.main.resourcelibrary.official

import io.ktor.http.URLBuilder

class QueryCategoryUrl(private val params: Map<String, String>?) : (URLBuilder, URLBuilder) -> Unit {

    /**
     * A null map leaves builder unchanged. Otherwise each entry is passed to j.d.
     */
    override fun invoke(builder: URLBuilder, urlBuilder: URLBuilder) {
        params?.forEach {
            builder.j.d(it.key, it.value)
        }
    }
}
