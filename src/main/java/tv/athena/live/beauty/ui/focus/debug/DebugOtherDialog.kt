/*
 * Shows the other-debug layout as a dialog and sizes it through FragmentHelper.autoSize when it
 * starts; onViewCreated attaches no behaviour, so the layout only displays.
 */
package tv.athena.live.beauty.ui.focus.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import tv.athena.live.beauty.R
import unnamed.FragmentHelper

internal class DebugOtherDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.beauty_debug_other_layout, container, false)
    }

    override fun onStart() {
        super.onStart()
        FragmentHelper.autoSize(this, null) { }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }
}
