/*
 * Turns a PixelCopy result code into the success flag a capture listener takes.
 */
package unnamed

import android.view.PixelCopy

class PixelCopyResultAdapter(private val listener: (Boolean) -> Unit) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResult: Int) {
        listener(copyResult == PixelCopy.SUCCESS)
    }
}
