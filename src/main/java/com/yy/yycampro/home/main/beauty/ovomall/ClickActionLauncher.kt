/*
 * Wraps a click as a callable that starts a coroutine in the fragment's lifecycleScope. It is the
 * cancel button of the "apply the changed beauty formula?" dialog that both the close path (kind
 * 0) and the done path (kind 1) show: either way the page is left without applying the formula
 * (dismissAfterSaving), as BeautyMallDialogAction applies it for both kinds.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class ClickActionLauncher(
	private val fragment: OvoBeautyMallFragment,
	private val kind: Int
) : () -> Unit {
	override fun invoke() {
		fragment.lifecycleScope.launch {
			fragment.dismissAfterSaving()
		}
	}
}
