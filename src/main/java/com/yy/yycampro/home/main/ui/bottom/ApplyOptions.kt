/*
 * How a white-balance state is applied: force applies it even when it equals the one last applied,
 * for example after the camera has reopened.
 */
package com.yy.yycampro.home.main.ui.bottom

data class ApplyOptions(val force: Boolean = true)
