/*
 * Clicks of the live-mode area under the preview, told apart by kind: 0 the info layout, 1 the
 * status layout and 2 the live icon. Each is an entry to going live, so each opens the start-mode
 * chooser; the chooser itself ignores a second open while one is showing.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.view.View
import com.yy.yycampro.home.main.ui.startway.StartModeChooseFragment

class LiveModeAreaClickListener(val fragment: LiveModeAreaFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.isAdded) return
        StartModeChooseFragment.Launcher.show(fragment.parentFragmentManager)
    }
}
