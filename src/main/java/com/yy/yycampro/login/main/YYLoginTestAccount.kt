/*
 * Describes a test account's credentials, SMS code and verification method.
 */
package com.yy.yycampro.login.main

internal data class YYLoginTestAccount(
    val verificationMethod: String,
    val account: String,
    val password: String,
    val smsCode: String,
)
