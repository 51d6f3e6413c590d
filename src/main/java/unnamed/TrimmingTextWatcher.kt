/*
 * Copies every edit of the watched text into owner's query, trimmed, and asks owner to refresh;
 * the before and after callbacks do nothing.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher

class TrimmingTextWatcher(
    private val owner: SearchPanel,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int): Unit = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Refresh runs on each change; trimming makes " ab " and "ab" the same query.
        owner.query = s.toString().trim()
        owner.refresh()
    }

    override fun afterTextChanged(s: Editable?): Unit = Unit
}
