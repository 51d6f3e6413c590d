/*
 * Top-level mutable state shared across this package: SafeContextWrapper reads
 * beautyInjectContext, and SPUtils reads beautyMode.
 */
package tv.athena.live.beauty.utils

import android.content.Context
import tv.athena.live.beauty.core.api.bean.BeautyMode

val safeContextWrapper = SafeContextWrapper()

/**
 * Reading this before it is assigned throws, which the SafeContextWrapper accessors catch.
 */
lateinit var beautyInjectContext: Context
var beautyInjectTag: String? = null
var beautyInjectDir: String? = null
var beautyMode: BeautyMode? = null
var beautyInjectReady: Boolean = false
