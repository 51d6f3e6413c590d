/*
 * Handles a click in the history dialog fragment. It checks the fragment's history view model and
 * then its activity, and dismisses the dialog if either check fails. If both pass, it starts a
 * task in the fragment's scope that runs once the fragment is resumed, passing it the fragment and
 * the activity.
 */
package tv.athena.live.beauty.component.ui.newui.effect.history;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import tv.athena.live.beauty.component.history.HistoryComponentViewModel;

import unnamed.BeautyLog;
import unnamed.FragmentScopeHelper;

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
        HistoryComponentViewModel a2 = this.fragment.getViewModel().historyComponent;
        // A missing history component and a missing lastSyncConfig are handled the same way: the
        // click is logged and the dialog closes without launching anything.
        if ((a2 == null ? null : a2.lastSyncConfig) == null) {
            BeautyLog.logInfo("BeautyHistoryDialogViewPageFragment", "onClick done hasEverSelect false");
            this.fragment.dismissDialog();
            return;
        }
        BeautyHistoryDialogViewPageFragment beautyHistoryDialogViewPageFragment = this.fragment;
        FragmentActivity activity = beautyHistoryDialogViewPageFragment.getActivity();
        // A null, finishing or destroyed activity is never handed to the launched task; the dialog
        // is closed instead.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            BeautyLog.logInfo("BeautyHistoryDialogViewPageFragment", "onClick done activity is null or finishing");
            beautyHistoryDialogViewPageFragment.dismissDialog();
            return;
        }
        FragmentScopeHelper.getScope(beautyHistoryDialogViewPageFragment).launchWhenResumed(new BeautyHistoryDialogViewPageFragment$onViewCreated$3$1(beautyHistoryDialogViewPageFragment, activity, null));
    }
}
