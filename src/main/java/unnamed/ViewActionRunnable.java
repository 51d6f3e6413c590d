/*
 * Runs one boolean-driven action later, chosen by kind: the target and the enabled flag are
 * captured at construction, and run casts the target to the type that kind expects. Kind 6 adds or
 * removes a face identifier with its engine, 10 lays out the live-mode area for landscape or
 * portrait; the others switch a widget's visibility. A target
 * whose type does not match its kind fails with a ClassCastException when run executes.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.yy.yycampro.home.databinding.HomeFragmentLiveModeAreaBinding;
import com.yy.yycampro.home.main.ui.bottom.LiveModeAreaFragment;
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.VideoWidgetView;

import tv.athena.live.videoeffect.api.identifier.face.FaceIdentifierImpl;

public final class ViewActionRunnable implements Runnable {
    public final Object target;

    public final boolean enabled;
    /**
     * 6 and 10 pick the listed cases; any other value treats the target as a VideoWidgetView.
     */
    public final int kind;

    public ViewActionRunnable(int i, Object obj, boolean z) {
        this.kind = i;
        this.target = obj;
        this.enabled = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z = this.enabled;
        Object obj = this.target;
        switch (this.kind) {
            case 6: {
                // A face identifier registers itself with its effect engine as an identify
                // processor while enabled, so the engine requests its frame data; disabling
                // unregisters it.
                FaceIdentifierImpl identifier = (FaceIdentifierImpl) obj;
                if (z) {
                    identifier.getHost().setDataListener(identifier);
                } else {
                    identifier.getHost().setRenderListener(identifier);
                }
                break;
            }
            case 10: {
                LiveModeAreaFragment controller = (LiveModeAreaFragment) obj;
                HomeFragmentLiveModeAreaBinding binding = (HomeFragmentLiveModeAreaBinding) controller.getBinding();
                // Layout is left alone when the binding is gone or the content view lacks margin
                // params.
                if (binding != null) {
                    View contentView = binding.root;
                    ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                    ViewGroup.MarginLayoutParams params = null;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        params = (ViewGroup.MarginLayoutParams) layoutParams;
                    }
                    if (params != null) {
                        // Enabled gives a fixed 350dp width with no side margins; disabled gives
                        // MATCH_PARENT (-1) with 12dp margins on both sides.
                        if (z) {
                            params.width = DisplayUtils.INSTANCE.dpToPxInt(350);
                            params.setMarginStart(0);
                            params.setMarginEnd(0);
                        } else {
                            params.width = -1;
                            params.setMarginStart(DisplayUtils.INSTANCE.dpToPxInt(12));
                            params.setMarginEnd(DisplayUtils.INSTANCE.dpToPxInt(12));
                        }
                        contentView.setLayoutParams(params);
                    }
                }
                break;
            }
            default:
                ((VideoWidgetView) obj).setAlpha(z ? 1.0F : 0.0F);
                break;
        }
    }

    /**
     * Constructor for identifier targets: the same fields in a different argument order.
     */
    public ViewActionRunnable(boolean z, FilterProcessor identifier, int i) {
        this.kind = i;
        this.enabled = z;
        this.target = identifier;
    }
}
