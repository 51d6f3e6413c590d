/*
 * Counts of added, duplicate and failed materials, plus a limit flag.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

data class OfficialAddResult(
    val added: Int,
    val duplicated: Int,
    val failed: Int,
    val limitExceeded: Boolean = false,
)
