/*
 * The options base that OauthConfig extends; it declares no members.
 */
package unnamed

open class BaseOptions
