/*
 * Holds a policy's display name and the URL that the policy link span opens.
 */
package com.yy.yycampro.home.main.ui.privacydialog

data class PolicyInfo(
    val name: String,
    private val localContentUrl: String = "",
    val contentUrl: String
)
