/*
 * Text translation for web pages: the request is a JSON text and the result goes to the callback.
 */
package com.yy.yycampro.baselib.api.translate

interface ITranslateService {
    fun translate(param: String, callback: (result: String) -> Unit)
}
