/*
 * Handles clicks on one test-account row: it keeps the row's view holder and the account shown
 * there, and on click passes that account to the holder's listener, which is read at click time
 * rather than at construction.
 */
package com.yy.yycampro.login.main;

import android.view.View;

import com.yy.yycampro.login.main.TestAccountPickerDialog.TestAccountAdapter.AccountViewHolder;

import unnamed.LoginTestAccount;

public final class ActionClickListener implements View.OnClickListener {
    public final AccountViewHolder owner;

    public final LoginTestAccount target;

    public ActionClickListener(final AccountViewHolder owner,
                               final LoginTestAccount target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        final LoginTestAccount account = this.target;
        owner.listener.invoke(account);
    }
}
