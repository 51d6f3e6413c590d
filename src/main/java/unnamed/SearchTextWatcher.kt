/*
 * Pushes each edit of a text field into the search panel, storing the trimmed text and then
 * notifying the panel.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher

internal class SearchTextWatcher(val searchPanel: SearchPanel) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        // Stored before the callback so that onSearchTextChanged reads the new text.
        searchPanel.searchText = charSequence.toString().trim()
        searchPanel.onSearchTextChanged()
    }

    override fun afterTextChanged(editable: Editable?) {

    }
}
