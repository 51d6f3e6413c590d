/*
 * Handles the two buttons of the effect bottom dialog. Variant 0 closes the dialog. Any other
 * variant opens the beauty menu, but only if the "only copy texture" preference is off and the
 * history component reports no live connection. Otherwise it logs the reason and shows a string
 * resource as a message. The menu is shown as a child of the dialog fragment, with the height of
 * the dialog's list passed as margin_bottom.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import tv.athena.live.beauty.component.history.api.inner.IInnerHistoryComponentApi;
import tv.athena.live.beauty.component.history.api.listener.ILiveStateProxy;
import tv.athena.live.beauty.ui.bridge.CommonSingleServiceKt;
import tv.athena.live.beauty.ui.newui.effect.bottom.EffectBottomDialogFragment;
import tv.athena.live.beauty.ui.newui.effect.bottom.menu.BeautyMenuDialogFragment;

public final class EffectMenuClickListener implements View.OnClickListener {
    /**
     * Fixed at construction: 0 dismisses, and any other value runs the menu checks.
     */
    public final int variant;
    public final EffectBottomDialogFragment fragment;

    public EffectMenuClickListener(EffectBottomDialogFragment effectBottomDialogFragment, int i) {
        this.variant = i;
        this.fragment = effectBottomDialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int variant = this.variant;
        EffectBottomDialogFragment fragment = this.fragment;
        switch (variant) {
            case 0:
                // dismissAllowingStateLoss closes the dialog even if its state has already been
                // saved.
                fragment.dismissAllowingStateLoss();
                return;
            default:
                {
                    // An unset preference reads as false, so the menu path is tried unless true
                    // has been stored.
                    boolean onlyCopyTexture = SharedPrefsUtils.INSTANCE.getBooleanSafe(
                            SharedPrefsUtils.INSTANCE.getDefaultPreferences(), "sp_key_only_copy_texture", false);
                    SynchronizedComponentContext synchronizedComponentContext = fragment.getBottomParams();
                    if (onlyCopyTexture) {
                        BeautyLog.logInfo("EffectBottomDialogFragment", "can't use, switch is closed");
                        String string = fragment.getString(2131887001);
                        CommonSingleServiceKt.getMessageHelper().show(0, string);
                    } else {
                        IInnerHistoryComponentApi historyApi;
                        ILiveStateProxy liveStateProxy;
                        boolean liveConnected = false;
                        // Any null along the chain (no context, no history API, no proxy) leaves
                        // liveConnected false, which lets the menu open.
                        if (synchronizedComponentContext != null
                                && (historyApi = (IInnerHistoryComponentApi) synchronizedComponentContext
                                        .getComponentApi(IInnerHistoryComponentApi.class)) != null
                                && (liveStateProxy = historyApi.getILiveStateProxy()) != null) {
                            liveConnected = liveStateProxy.getLiveConnected();
                        }
                        if (liveConnected) {
                            StringBuilder sb = new StringBuilder("can't use, switch is open, is in live ");
                            IInnerHistoryComponentApi currentApi;
                            ILiveStateProxy currentProxy = null;
                            // The proxy is looked up again only to put it in the log text. If the
                            // chain breaks, StringBuilder appends the word null.
                            if (synchronizedComponentContext != null
                                    && (currentApi = (IInnerHistoryComponentApi) synchronizedComponentContext
                                            .getComponentApi(IInnerHistoryComponentApi.class)) != null) {
                                currentProxy = currentApi.getILiveStateProxy();
                            }
                            BeautyLog.logInfo("EffectBottomDialogFragment", sb.append(currentProxy).toString());
                            MessageHelper messageHelper = CommonSingleServiceKt.getMessageHelper();
                            String string = fragment.getString(2131886959);
                            messageHelper.showToastForDuration(0, string);
                        } else {
                            BeautyLog.logInfo("EffectBottomDialogFragment", "can use, switch is open, is not in live");
                            // The list's current height is put in the menu's arguments as
                            // margin_bottom.
                            int height = ((RecyclerView) fragment.requireView().findViewById(2131362356)).getHeight();
                            BeautyMenuDialogFragment menuDialog = new BeautyMenuDialogFragment(synchronizedComponentContext);
                            Bundle bundle = new Bundle();
                            bundle.putInt("margin_bottom", height);
                            menuDialog.setArguments(bundle);
                            // A fixed tag and the child fragment manager tie the menu to this
                            // dialog fragment.
                            menuDialog.show(fragment.getChildFragmentManager(), "Beauty_BeautyMenuDialogFragment");
                        }
                    }
                    return;
                }
        }
    }
}
