/*
 * Lists language or region choices in a dialog and reports the one tapped. The arguments hold a
 * list of codes and a selected code; onCreate maps each code to a RegionItem, turning a special
 * all-languages code into a localized entry, and picks the matching item or else the first as
 * selected. onViewCreated builds a LanguageAdapter over that list, and its click listener stores
 * the choice, calls regionCallback and dismisses. The adapter marks the selected row by an index
 * fixed when it is built.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.DialogMaterialRegionBinding
import unnamed.ActivityTracker
import unnamed.BaseViewBindingDialogFragment
import unnamed.FragmentUtils
import unnamed.LanguageResolver
import unnamed.RegionItem
import unnamed.getShowString

class MaterialRegionDialog : BaseViewBindingDialogFragment<DialogMaterialRegionBinding>() {

    /**
     * Set by the host; if it is null, a click still stores the choice and closes the dialog.
     */
    var regionCallback: MaterialRegionCallback? = null
    private val languages = mutableListOf<RegionItem>()
    private var selectedLang: RegionItem? = null
    private var adapter: LanguageAdapter? = null

    override fun getTheme() = R.style.LightDialogTheme

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): DialogMaterialRegionBinding {
        return DialogMaterialRegionBinding.inflate(inflater, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no codes argument the list stays empty, so selectedLang ends up null and no rows
        // are shown.
        val codes = arguments?.getStringArrayList(KEY_LANG_CODES) ?: arrayListOf()
        val list = codes.map {
            // Example: codes ["__all__", x] give the localized all-languages entry followed by
            // what LanguageResolver.supportedRegion returns for x.
            if (it == REGION_ALL_CODE) {
                RegionItem("__all__", getShowString(R.string.biz_all_languages, LanguageResolver))
            } else {
                LanguageResolver.supportedRegion(it)
            }
        }
        languages.addAll(list)

        // An absent or unmatched code falls back to the first item; an empty list leaves the
        // selection null.
        val selectedCode = arguments?.getString(KEY_SELECTED_LANG_CODE).orEmpty()
        selectedLang = languages.firstOrNull { it.code == selectedCode }
            ?: languages.firstOrNull()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A new adapter is built in every onViewCreated, so the old one is dropped along with the
        // view.
        adapter = null
    }

    override fun onStart() {
        super.onStart()
        // Skipped when there is no current activity or it returns false, leaving the default
        // window setup.
        if (ActivityTracker.current?.isSupported() == true) {
            FragmentUtils.applyDialogWindow(this, false, 2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = LanguageAdapter(languages, selectedLang, object : LanguageAdapter.Listener {
            override fun onLanguageClick(item: RegionItem, position: Int) {
                // The dialog closes right away, so the list is not rebound to show the new
                // selection.
                selectedLang = item
                regionCallback?.onRegionSelected(item)
                dismiss()
            }
        })
        binding?.valueText?.setText(R.string.biz_preference_language)
        binding?.let { b ->
            b.regionList.layoutManager = LinearLayoutManager(requireContext())
            b.regionList.adapter = adapter
        }
        // Tapping either header text closes without a selection, so regionCallback is not called.
        binding?.titleText?.setOnClickListener { dismiss() }
        binding?.subtitleText?.setOnClickListener { dismiss() }
    }

    class LanguageAdapter(
        private val items: List<RegionItem>,
        selected: RegionItem?,
        private val listener: Listener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        interface Listener {
            fun onLanguageClick(item: RegionItem, position: Int)
        }

        /**
         * indexOf yields -1 for a null or absent selection, and then no row is marked; it is
         * computed once and never changes.
         */
        private var selectedIndex = items.indexOf(selected)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_material_region, parent, false)
            return ItemHolder(view)
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder always returns an ItemHolder.
            val h = holder as ItemHolder
            val item = items[position]
            // Example: with selectedIndex 2, only row 2 gets the checked icon and divider_light
            // text; every other row uses primary500 and the unchecked icon.
            val selected = position == selectedIndex
            val ctx = h.itemView.context

            h.title.text = item.displayName
            h.title.setTextColor(
                ContextCompat.getColor(ctx, if (selected) R.color.divider_light else R.color.primary500)
            )
            h.checkIcon.setImageResource(
                if (selected) R.mipmap.ic_biz_checked else R.mipmap.ic_biz_uncheck
            )
            // The listener is set again on every bind, so a recycled view reports the item and
            // position it now shows.
            h.itemView.setOnClickListener { listener.onLanguageClick(item, position) }
        }

        class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Both views must exist in item_material_region under these ids, or findViewById
             * returns null here.
             */
            val title: TextView = view.findViewById(R.id.title_text)
            val checkIcon: ImageView = view.findViewById(R.id.icon_check)
        }
    }

    companion object {
        const val KEY_LANG_CODES = "key_lang_codes"
        const val KEY_SELECTED_LANG_CODE = "key_selected_lang_code"
        private const val REGION_ALL_CODE = "__all__"
    }
}
