/*
 * Shows the platforms list in a dialog. Picking a row passes it to onPlatformSelected, and a
 * bound platform's revoke button to onUnbind; either dismisses the dialog, and tapping the title dismisses it without a choice. Callers set platforms
 * and the callbacks before the view is created, because the list adapter is built from them in
 * onViewCreated.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.yy.yycampro.home.databinding.DialogNewRtmpPlatformPickerBinding
import unnamed.TaggedDialogFragment
import unnamed.ClickHandler
import unnamed.FragmentUtils
import unnamed.NewRtmpPickerItem
import unnamed.PickerItemAdapter

class NewRtmpPlatformPickerDialog : TaggedDialogFragment() {
    private val tag = "NewRtmpPlatformPicker"
    override fun getTAG(): String = tag

    var binding: DialogNewRtmpPlatformPickerBinding? = null
    var adapter: PickerItemAdapter? = null
    var items: List<NewRtmpPickerItem> = emptyList()
    var onPlatformSelected: ((NewRtmpPickerItem) -> Unit)? = null
    /** A bound platform's revoke button. */
    var onUnbind: ((NewRtmpPickerItem) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        binding = DialogNewRtmpPlatformPickerBinding.inflate(inflater, container, false)
        return binding!!.rootView
    }

    /**
     * Drops the binding and adapter so nothing keeps the destroyed view tree alive. Later
     * binding?. calls then do nothing.
     */
    override fun onDestroyView() {
        adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        FragmentUtils.setupWindow(this)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.platformRecyclerView?.apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            // Built once from the platforms list captured at view creation, so later changes to
            // platforms do not reach it.
            adapter = PickerItemAdapter(
                items.toMutableList(),
                { item, _ ->
                    onUnbind?.invoke(item)
                    dismiss()
                },
                { item, _ ->
                    onPlatformSelected?.invoke(item)
                    // The callback runs before dismiss, while the dialog is still attached.
                    dismiss()
                },
            ).also { this@NewRtmpPlatformPickerDialog.adapter = it }
        }
        binding?.titleText?.setOnClickListener(ClickHandler(this, 0))
    }
}
