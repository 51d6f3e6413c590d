/*
 * Shows one short toast on the thread it is posted to.
 */
package unnamed

import android.widget.Toast

class ShowToastTask(private val helper: MessageHelper, private val text: String) : Runnable {
    override fun run() {
        Toast.makeText(AppContextHolder.appContext, text, Toast.LENGTH_SHORT).show()
    }
}
