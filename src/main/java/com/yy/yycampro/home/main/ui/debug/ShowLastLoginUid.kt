/*
 * Writes the given uid into the last-login label of the bound view.
 */
package com.yy.yycampro.home.main.ui.debug

fun DebugViewFragment.showLastLoginUid(uid: Long) {
    binding!!.tvLastLoginUid.setText("上一次登录的uid:$uid")
}
