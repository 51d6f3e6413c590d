/*
 * Click listener for an image preview dialog. The stored index picks a switch branch, but index 0
 * and every other value both end in dismiss, so any click on the view closes the owning dialog.
 */
package unnamed;

import android.view.View;

import com.yy.yycampro.home.main.resourcelibrary.official.MaterialImagePreviewDialog;

/**
 * <pre>
 * desc：图片预览
 * </pre>
 */
public final class DialogDismissListener implements View.OnClickListener {
    public final int index;
    public final MaterialImagePreviewDialog owner;

    public DialogDismissListener(MaterialImagePreviewDialog owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                this.owner.dismiss();
                break;
            default:
                this.owner.dismiss();
                break;
        }
    }
}
