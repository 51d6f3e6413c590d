/*
 * Back icon (kind 0) and title (kind 1) of the resource library: both go back, through the back
 * dispatcher, so the page's own back handling runs.
 */
package unnamed

import android.view.View
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryFragment

class ResourceClickListener(private val fragment: ResourceLibraryFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
