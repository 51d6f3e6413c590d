/*
 * The server address set is also looked up as UrlConfigHolder.
 */
package unnamed

typealias UrlConfigHolder = ServerUrls2
