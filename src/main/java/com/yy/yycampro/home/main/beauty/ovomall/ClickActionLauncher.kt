/*
 * Wraps a click as a callable that starts a coroutine in the fragment's lifecycleScope. It is the
 * cancel button of the "apply the changed beauty formula?" dialog that the close path (kind 0) and
 * the done path (kind 1) show: kind 0 runs onClickFirst, and any other value runs onClickSecond;
 * today both leave the page without applying the formula (dismissAfterSaving). The dialog takes a
 * () -> Unit, so the Job is not returned.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class ClickActionLauncher(
	private val fragment: OvoBeautyMallFragment,
	private val kind: Int
) : () -> Unit {
	override fun invoke() {
		when (kind) {
			0 -> fragment.lifecycleScope.launch {
				fragment.dismissAfterSaving()
			}
			else -> fragment.lifecycleScope.launch {
				fragment.dismissAfterSaving()
			}
		}
	}
}
