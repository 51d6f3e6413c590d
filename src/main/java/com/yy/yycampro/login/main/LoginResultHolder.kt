/*
 * Holds the result a login callback receives: a success flag, an error code that defaults to 0,
 * and an optional description.
 */
package com.yy.yycampro.login.main

class LoginResultHolder {
    data class LoginResult(
        val success: Boolean,
        val errorCode: Int = 0,
        val description: String? = null,
    )
}
