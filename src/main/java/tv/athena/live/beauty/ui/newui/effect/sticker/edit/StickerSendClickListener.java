/*
 * Checks the text typed into the sticker input dialog and starts sending it only when it is
 * non-empty and the network is reported available. The EditText is looked up through the
 * fragment's findViewCached. Network state comes through the fragment's sticker component, its
 * BeautyManager and the config's IHttpRequestProvider. The send itself runs as a
 * StickerInputDialogFragment$innerShowEditText$2$1$1$1 coroutine on the fragment's lifecycle
 * scope. Both rejection paths show a message through the shared message helper instead.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.text.StringsKt;

import tv.athena.live.beauty.component.sticker.StickerComponent;
import tv.athena.live.beauty.core.api.IHttpRequestProvider;
import tv.athena.live.beauty.ui.bridge.CommonSingleServiceKt;

import unnamed.BaseComponentViewModel;
import unnamed.BeautyManager;

public final class StickerSendClickListener implements View.OnClickListener {
    public final StickerInputDialogFragment fragment;

    public StickerSendClickListener(StickerInputDialogFragment stickerInputDialogFragment) {
        this.fragment = stickerInputDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        StickerInputDialogFragment stickerInputDialogFragment = this.fragment;
        EditText editText = (EditText) stickerInputDialogFragment.findViewCached(2131362452);
        // If the view is not found, the tap is ignored without any message.
        if (editText != null) {
            Editable text = editText.getText();
            // Leading and trailing whitespace is trimmed first, so "  hi  " is sent as "hi" and an
            // all-space entry counts as empty.
            String input = String.valueOf(text != null ? StringsKt.trim(text) : null);
            if (input.length() == 0) {
                CommonSingleServiceKt.getMessageHelper().showMessage(0, stickerInputDialogFragment.getString(2131887025));
                return;
            }
            BaseComponentViewModel viewModel = stickerInputDialogFragment.stickerComponent;
            IHttpRequestProvider httpRequestProvider = null;
            // Any null link in the viewModel, component, BeautyManager chain leaves
            // httpRequestProvider null, which the next step treats as no network.
            StickerComponent component = viewModel != null ? (StickerComponent) viewModel.component : null;
            if (component != null) {
                BeautyManager beautyManager = component.beautyManager;
                if (beautyManager != null) {
                    httpRequestProvider = beautyManager.config.getHttpRequestProvider();
                }
            }
            boolean isAvailable = httpRequestProvider != null ? httpRequestProvider.isNetworkAvailable() : false;
            if (isAvailable) {
                // launchWhenStarted holds the send until the fragment is at least started, so a
                // tap while it is in the background is not sent right away.
                LifecycleOwnerKt.getLifecycleScope(stickerInputDialogFragment).launchWhenStarted(new StickerInputDialogFragment$innerShowEditText$2$1$1$1(stickerInputDialogFragment, input, null));
            } else {
                CommonSingleServiceKt.getMessageHelper().showMessage(0, stickerInputDialogFragment.getString(2131887019));
            }
        }
    }
}
