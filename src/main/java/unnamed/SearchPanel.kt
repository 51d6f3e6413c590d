/*
 * The web widget editor ("EditWebWidgetFragment"), opened from the widget add sheet's web row: the
 * user types the widget's name and the page's address, and the confirm button saves them as a web
 * widget of the resource library (AddWebWidgetClickListener). Each input's clear icon shows while
 * it holds text and empties it; cancel closes the panel.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.home.databinding.FragmentResourceEditWebWidgetBinding
import com.yy.yycampro.home.main.resourcelibrary.widget.AddWebWidgetClickListener

class SearchPanel : BaseViewBindingDialogFragment<FragmentResourceEditWebWidgetBinding>() {

    /** The widget being edited; null when a new one is added. */
    var widgetItem: ResourceItem.WidgetItem? = null

    /** Run when the confirm button has saved the widget and closes the panel. */
    var onDismissCallback: (() -> Unit)? = null

    /** The name typed in the first input (TrimmingTextWatcher), trimmed. */
    var query = ""

    /** The address typed in the second input (SearchTextWatcher), trimmed. */
    var searchText = ""

    /** The widget's name, as the confirm button saves it. */
    val title: String get() = query

    /** The page the widget shows, as the confirm button saves it. */
    val baseUrl: String get() = searchText

    val logTag: String get() = getTAG()

    override fun getTAG(): String = "EditWebWidgetFragment"

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentResourceEditWebWidgetBinding {
        return FragmentResourceEditWebWidgetBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return
        b.editText.addTextChangedListener(TrimmingTextWatcher(this))
        b.editText2.addTextChangedListener(SearchTextWatcher(this))
        b.imageView.setOnClickListener { b.editText.setText("") }
        b.imageView2.setOnClickListener { b.editText2.setText("") }
        b.appCompatTextView.setOnClickListener { dismissAllowingStateLoss() }
        b.appCompatTextView2.setOnClickListener(AddWebWidgetClickListener(this))
        refresh()
        onSearchTextChanged()
    }

    /** The name changed: its clear icon shows while there is a name. */
    fun refresh() {
        binding?.imageView?.visibility = if (query.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    /** The address changed: its clear icon shows while there is an address. */
    fun onSearchTextChanged() {
        binding?.imageView2?.visibility = if (searchText.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    companion object {
        /**
         * The site root of url (scheme and host, with its port): "http://a.b:8/c/d?e" gives
         * "http://a.b:8". An address without scheme or host is returned as it is.
         */
        @JvmStatic
        fun webRootOf(url: String): String {
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            val authority = uri.authority
            return if (scheme.isNullOrEmpty() || authority.isNullOrEmpty()) url else "$scheme://$authority"
        }
    }
}
