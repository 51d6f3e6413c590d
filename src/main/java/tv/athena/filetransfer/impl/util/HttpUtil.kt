/*
 * Declares an empty HttpUtil class with no members.
 */
package tv.athena.filetransfer.impl.util

class HttpUtil
