/*
 * Handles the confirm click in the history dialog fragment. A selected history item has already
 * been applied and synced when it was tapped (the history component then holds it as its server
 * config), so confirming keeps it and only closes the dialog, while the close icon restores the
 * previous config instead. Without a history component or an applied config the click is just
 * logged before the dialog closes. Closing is the part both paths share.
 */
package tv.athena.live.beauty.component.ui.newui.effect.history;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import tv.athena.live.beauty.component.history.HistoryComponentViewModel;

import unnamed.BeautyLog;

/**
 * @Description: UI 点击事件注册类
 */
public final class HistoryClickListener implements View.OnClickListener {
    public final BeautyHistoryDialogViewPageFragment fragment;

    public HistoryClickListener(BeautyHistoryDialogViewPageFragment beautyHistoryDialogViewPageFragment) {
        this.fragment = beautyHistoryDialogViewPageFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HistoryComponentViewModel history = this.fragment.getViewModel().getConfig();
        if (history == null || history.getServerConfig() == null) {
            BeautyLog.logInfo("BeautyHistoryDialogViewPageFragment", "onClick done hasEverSelect false");
            this.fragment.safeDismiss();
            return;
        }
        FragmentActivity activity = this.fragment.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            BeautyLog.logInfo("BeautyHistoryDialogViewPageFragment", "onClick done activity is null or finishing");
        } else {
            BeautyLog.logInfo("BeautyHistoryDialogViewPageFragment", "onClick done, keep applied config");
        }
        this.fragment.safeDismiss();
    }
}
