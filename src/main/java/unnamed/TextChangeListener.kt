/*
 * Adapts TextWatcher to a single callback that receives the edited text after every change; the
 * before and during hooks do nothing.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher

class TextChangeListener(
    val callback: (Editable?) -> Unit
) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        callback.invoke(editable)
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
}
