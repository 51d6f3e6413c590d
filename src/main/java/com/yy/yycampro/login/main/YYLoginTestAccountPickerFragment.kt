/*
 * Shows a bottom dialog listing test accounts in a RecyclerView. onStart sizes the window to 68%
 * of screen height with a dimmed background. onViewCreated wires the close button, attaches the
 * adapter with a vertical layout manager, then assigns the account list. The adapter binds each
 * row's account, SMS code and formatted password, and sends row taps to the callback it was built
 * with.
 */
package com.yy.yycampro.login.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.baselib.framework.baseview.BaseBottomDialogFragment
import unnamed.ScreenUtils
import com.yy.yycampro.login.R
import com.yy.yycampro.login.databinding.DialogYyLoginTestAccountPickerBinding
import com.yy.yycampro.login.databinding.ItemYyLoginTestAccountBinding

internal class YYLoginTestAccountPickerFragment : BaseBottomDialogFragment<DialogYyLoginTestAccountPickerBinding>() {

    private val adapter = AccountAdapter { }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): DialogYyLoginTestAccountPickerBinding =
        DialogYyLoginTestAccountPickerBinding.inflate(inflater, container, false)

    override fun isFullHeight(): Boolean = false

    /**
     * Sizing happens after super.onStart, when the dialog's window exists. Attributes are copied,
     * edited and then reassigned so the window applies the new values.
     */
    override fun onStart() {
        super.onStart()
        // 弹窗高度为屏幕高度的 68%
        dialog?.window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = attributes.apply {
                dimAmount = 0.35f
                // For example, a 2000 px screen gives a height of 1360 px.
                height = (ScreenUtils.getScreenHeight() * 0.68f).toInt()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // dismissAllowingStateLoss still closes the dialog after the host's state has been saved,
        // where a plain dismiss would throw.
        binding?.btnClose?.setOnClickListener { _ ->
            dismissAllowingStateLoss()
        }
        binding?.rvAccounts?.let { recyclerView ->
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        }
        // The accounts property has no change notification, so notifyDataSetChanged must follow
        // each assignment for rows to refresh.
        adapter.accounts=emptyList<YYLoginTestAccount>()
        adapter.notifyDataSetChanged()
    }

    class AccountAdapter(
        private val onAccountClick: (YYLoginTestAccount) -> Unit,
    ) : RecyclerView.Adapter<AccountAdapter.AccountViewHolder>() {

        var accounts:List<YYLoginTestAccount> = emptyList<YYLoginTestAccount>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
            val binding = ItemYyLoginTestAccountBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return AccountViewHolder(binding, onAccountClick)
        }

        override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
            // Positions run from 0 to getItemCount() - 1, so they always index within accounts.
            holder.bind(accounts[position])
        }

        override fun getItemCount(): Int = accounts.size

        class AccountViewHolder(
            private val binding: ItemYyLoginTestAccountBinding,
            private val onAccountClick: (YYLoginTestAccount) -> Unit,
        ) : RecyclerView.ViewHolder(binding.root) {

            fun bind(account: YYLoginTestAccount) {
                binding.tvAccount.text = account.account
                binding.tvSmsCode.text = account.smsCode
                // The password is inserted into a string resource rather than shown raw.
                binding.tvPassword.text = itemView.context.getString(R.string.yy_login_test_account_password, account.password)
                // The listener is set again on every bind, so a recycled row reports the account
                // it is currently showing.
                binding.root.setOnClickListener {
                    onAccountClick(account)
                }
            }
        }
    }

    companion object
}
