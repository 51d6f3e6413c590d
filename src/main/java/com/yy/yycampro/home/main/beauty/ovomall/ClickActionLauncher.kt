/*
 * Wraps a click as a callable that starts a coroutine in the fragment's lifecycleScope. Kind 0
 * runs onClickFirst, and any other value runs onClickSecond. The Job is returned.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ClickActionLauncher(
	private val fragment: OvoBeautyMallFragment,
	private val kind: Int
) : () -> Job {
	override fun invoke(): Job = when (kind) {
		0 -> fragment.lifecycleScope.launch {
			fragment.onClickFirst(fragment)
		}
		else -> fragment.lifecycleScope.launch {
			fragment.onClickSecond()
		}
	}
}
