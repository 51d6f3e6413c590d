/*
 * Shows a dialog-style fragment that lists platform accounts in a RecyclerView, one row per
 * PlatformAuthInfo held by the nested adapter. onStart picks the window layout from
 * ActivityTracker.deviceSupport. onViewCreated wires the title click and the adapter's two
 * handlers before attaching the adapter. Each row takes one of two looks from its bind flag and
 * gets click listeners that carry the adapter, the row's info and an action number.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformAuthInfo
import com.yy.yycampro.home.databinding.DialogAccountSettingBinding
import com.yy.yycampro.home.databinding.ItemAccountSettingBinding

import kotlinx.coroutines.launch

import unnamed.BottomSheetActionHandler
import unnamed.ActivityTracker
import unnamed.BaseViewBindingDialogFragment
import unnamed.ClickBinder
import unnamed.ClickListener
import unnamed.FragmentScopeHelper
import unnamed.FragmentUtils
import unnamed.ImageLoadUtils

class AccountSettingDialog : BaseViewBindingDialogFragment<DialogAccountSettingBinding>() {

    /**
     * Starts with an empty list, so the list shows no rows until items is replaced.
     */
    val adapter: AccountAdapter = AccountAdapter().apply {
        items = emptyList()
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogAccountSettingBinding = DialogAccountSettingBinding.inflate(inflater, container, false)

    override fun onStart() {
        super.onStart()
        val deviceSupport = ActivityTracker.deviceSupport
        // A null deviceSupport takes the second branch; the return keeps both layouts from being
        // applied.
        if (deviceSupport != null && deviceSupport.isSupported()) {
            FragmentUtils.applyDefaultWindowLayout(this, false, 3)
            return
        }
        FragmentUtils.applyWindowLayout(this, { params: WindowManager.LayoutParams -> params.dimAmount = 0f }, 1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.titleText?.let { ClickBinder.bind(it, BottomSheetActionHandler(this, 0)) }
        // Both handlers are assigned before the adapter is attached; reading either lateinit
        // handler before assignment would throw.
        binding?.recyclerView?.let { recyclerView ->
            adapter.onAuthClick = BottomSheetActionHandler(this, 1)
            adapter.onUnbindClick = BottomSheetActionHandler(this, 2)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(context)
        }
        FragmentScopeHelper.scopeOf(this).launch {
        }
    }

    class AccountAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Indexed directly by position in onBindViewHolder, so it must not shrink below what
         * getItemCount last reported.
         */
        var items: List<PlatformAuthInfo> = emptyList()

        lateinit var onAuthClick: BottomSheetActionHandler
        lateinit var onUnbindClick: BottomSheetActionHandler

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val binding = ItemAccountSettingBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return AccountViewHolder(binding)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates AccountViewHolder.
            val viewHolder = holder as AccountViewHolder
            val info = items[position]
            val itemBinding = viewHolder.binding
            // Without an icon the image view is left untouched.
            info.icon?.let {
                ImageLoadUtils.loadImage(itemBinding.secondImage, it, null)
            }
            itemBinding.secondText.text = info.name
            // A bound row shows "ID: " plus the nickname with thirdImage visible; an unbound row
            // shows "Connect: " plus the platform name with firstImage visible instead.
            if (info.bind) {
                itemBinding.firstText.text = "ID: ${info.userNickname}"
                itemBinding.root.setOnClickListener(ClickListener(0))
                itemBinding.thirdImage.setOnClickListener(PlatformAuthClickListener(this, info, 0))
                itemBinding.thirdImage.visibility = View.VISIBLE
                itemBinding.firstImage.visibility = View.GONE
            } else {
                itemBinding.firstText.text = "Connect: ${info.name}"
                itemBinding.root.setOnClickListener(PlatformAuthClickListener(this, info, 1))
                itemBinding.thirdImage.visibility = View.GONE
                itemBinding.firstImage.visibility = View.VISIBLE
            }
            // Set after the branch, these listeners replace the ones above, so every row ends with
            // action 2 on the root and action 3 on thirdImage whatever bind is.
            itemBinding.root.setOnClickListener(
                PlatformAuthClickListener(
                    this,
                    info,
                    2
                )
            )
            itemBinding.thirdImage.setOnClickListener(
                PlatformAuthClickListener(
                    this,
                    info,
                    3
                )
            )
        }

        /**
         * Inner, so each holder keeps a reference to its adapter; the item binding's root is the
         * row view.
         */
        inner class AccountViewHolder(
            val binding: ItemAccountSettingBinding
        ) : RecyclerView.ViewHolder(binding.root)
    }
}
