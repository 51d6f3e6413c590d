/*
 * Sends a click on an account row to the adapter's unbind or authorize callback, passing the row's
 * platform auth info.
 */
package com.yy.yycampro.home.main.ui.bottom;

import android.view.View;

import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformAuthInfo;

import unnamed.BottomSheetActionHandler;

public final class PlatformAuthClickListener implements View.OnClickListener {
    private final AccountSettingDialog.AccountAdapter callbacks;
    private final PlatformAuthInfo info;
    private final int actionType;

    public PlatformAuthClickListener(AccountSettingDialog.AccountAdapter accountAdapter,PlatformAuthInfo info, int actionType) {
        this.actionType = actionType;
        this.callbacks = accountAdapter;
        this.info = info;
    }
    @Override
    public void onClick(final View v) {
        BottomSheetActionHandler handler;
        // actionType chooses the callback: 1 and 2 both go to onAuthClick, and 0 or any other
        // value goes to onUnbindClick, so actionType 5, for example, unbinds.
        switch (actionType) {
            case 0:
                handler = callbacks.onUnbindClick;
                // The callbacks are read from the adapter at click time, so a handler set after
                // construction is used; a null handler makes the click do nothing.
                if (handler != null) {
                    handler.invoke(this.info);
                }
                break;
            case 1:
                handler = callbacks.onAuthClick;
                if (handler != null) {
                    handler.invoke(this.info);
                }
                break;
            case 2:
                handler = callbacks.onAuthClick;
                if (handler != null) {
                    handler.invoke(this.info);
                }
                break;
            default:
                handler = callbacks.onUnbindClick;
                if (handler != null) {
                    handler.invoke(this.info);
                }
                break;
        }
    }
}
