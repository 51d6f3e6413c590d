/*
 * An update server or download answer that can't be used, with what was wrong.
 */
package com.duowan.appupdatelib.exception

class ServerError(message: String) : Exception(message)
