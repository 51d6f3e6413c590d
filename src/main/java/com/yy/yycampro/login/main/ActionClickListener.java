/*
 * Handles clicks on one test-account row: it keeps the row's view holder and the account shown
 * there, and on click passes that account to the holder's listener, which is read at click time
 * rather than at construction.
 */
package com.yy.yycampro.login.main;

import android.view.View;

import com.yy.yycampro.login.main.TestAccountPickerDialog.TestAccountAdapter.AccountViewHolder;

import unnamed.YYLoginTestAccount;

public final class ActionClickListener implements View.OnClickListener {
    public final AccountViewHolder owner;

    public final YYLoginTestAccount target;

    public ActionClickListener(final AccountViewHolder owner,
                               final YYLoginTestAccount target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        final YYLoginTestAccount account = this.target;
        owner.getListener().invoke(account);
    }
}
