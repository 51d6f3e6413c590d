/*
 * The app's shared HTTP client and common request parameters, which baselib's HttpUtils holds.
 */
package unnamed

typealias HttpUtils = com.yy.yycampro.baselib.utils.http.HttpUtils
