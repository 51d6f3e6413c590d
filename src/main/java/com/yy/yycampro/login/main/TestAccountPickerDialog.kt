/*
 * Shows a scrollable list of test accounts in a dialog, backed by a RecyclerView adapter. onStart
 * sizes and dims the window. onViewCreated wires up the close button and the list, then loads the
 * adapter's accounts. Tapping a row or the close button dismisses the dialog.
 */
package com.yy.yycampro.login.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.login.R
import com.yy.yycampro.login.databinding.DialogYyLoginTestAccountPickerBinding
import com.yy.yycampro.login.databinding.ItemYyLoginTestAccountBinding
import unnamed.BaseViewBindingDialogFragment
import unnamed.ClickHandler
import unnamed.ScreenSize
import unnamed.YYLoginTestAccount

/**
 * Description: TestAccountPickerDialog
 */
class TestAccountPickerDialog : BaseViewBindingDialogFragment<DialogYyLoginTestAccountPickerBinding>() {

    companion object

    /**
     * Created with the fragment, so it outlives any one view; the row listener dismisses the
     * dialog and ignores the chosen account.
     */
    private val adapter =
        TestAccountAdapter { dismiss() }

    override fun shouldHandleInsets() = false

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): DialogYyLoginTestAccountPickerBinding {
        return DialogYyLoginTestAccountPickerBinding.inflate(inflater, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is created; without it the size and dimming are
        // not applied.
        val window = dialog?.window ?: return
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val attrs = window.attributes
        attrs.dimAmount = 0.35f
        // e.g. a 2000 px screen gives a height of 1360 px.
        attrs.height = (ScreenSize.getScreenHeight() * 0.68f).toInt()
        window.attributes = attrs
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.closeButton?.setOnClickListener(ClickHandler(this, 11))
        binding?.accountList?.apply {
            adapter = this@TestAccountPickerDialog.adapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }


        // A full reload: notifyDataSetChanged rebinds every row because the list is replaced
        // rather than compared.
        adapter.accounts = emptyList()
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        binding?.accountList?.adapter = null
        super.onDestroyView()
    }

    class TestAccountAdapter(
        private val listener: (YYLoginTestAccount) -> Unit,
    ) : RecyclerView.Adapter<TestAccountAdapter.AccountViewHolder>() {

        /**
         * The dialog replaces this list whole and must call notifyDataSetChanged after setting it.
         */
        var accounts = emptyList<YYLoginTestAccount>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
            val binding = ItemYyLoginTestAccountBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return AccountViewHolder(binding, listener)
        }

        override fun getItemCount(): Int = accounts.size

        override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
            val account = accounts[position]
            holder.binding.apply {
                // Name and tag are cleared on each bind so a recycled row shows no old text.
                nameText.text = null
                tagText.text = null
                phoneText.text = holder.itemView.context.getString(R.string.yy_login_test_account_phone_fmt, null )
                // The click listener is set again on each bind so a reused holder reports the
                // account now at its position.
                root.setOnClickListener { holder.listener(account) }
            }
        }

        /**
         * Keeps the listener with the binding so onBindViewHolder can attach it to each row.
         */
        class AccountViewHolder(
            val binding: ItemYyLoginTestAccountBinding,
            val listener: (YYLoginTestAccount) -> Unit,
            ) : RecyclerView.ViewHolder(binding.root)
    }
}
