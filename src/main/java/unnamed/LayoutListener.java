/*
 * Global-layout listener whose type code picks the work done on each layout pass. Type 0 forwards
 * the target to AndroidBug5497Workaround.handleGlobalLayout. Any other type treats the target as a
 * StickerPresenter and publishes the display's width and height in pixels as a Pair to the sticker
 * repository's effectEditDisplaySize flow.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import com.yy.yycampro.baselib.framework.webview.AndroidBug5497Workaround;

import kotlin.Pair;

import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;

import tv.athena.live.beauty.ui.business.effect.kind.StickerRenderRepository;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int type;
    public final Object target;

    /**
     * The target's class must match the type code, or the cast in onGlobalLayout throws
     * ClassCastException.
     */
    public LayoutListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onGlobalLayout() {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                AndroidBug5497Workaround.handleGlobalLayout((AndroidBug5497Workaround) obj);
                return;
            default:
                StickerPresenter stickerPresenter = (StickerPresenter) obj;
                View view = stickerPresenter.container;
                // Returns quietly at each missing step: no container view, no current sticker
                // repository, or no display-size flow yet.
                if (view != null) {
                    StickerRenderRepository stickerRenderRepository = stickerPresenter.stickerComponent.getEffectRepoState().getValue();
                    if (stickerRenderRepository != null) {
                        MutableStateFlow effectEditDisplaySize = stickerRenderRepository.getEffectEditDisplaySize();
                        if (effectEditDisplaySize != null) {
                            // Sizes come from the display metrics rather than the view's bounds,
                            // so a 1080x2340 screen emits Pair(1080, 2340); tryEmit never
                            // suspends.
                            Pair pair = new Pair(Integer.valueOf(view.getResources().getDisplayMetrics().widthPixels), Integer.valueOf(view.getResources().getDisplayMetrics().heightPixels));
                            effectEditDisplaySize.tryEmit(pair);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
