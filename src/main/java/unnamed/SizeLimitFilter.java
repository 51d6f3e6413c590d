/*
 * Filters the camera's supported resolutions by their shorter side against a limit held in a
 * shared ResolutionConfig, with mode choosing the image analysis limit or the preview limit. Each
 * call logs the input and returns a new list in the input order.
 */
package unnamed;

import android.util.Size;

import androidx.camera.core.resolutionselector.ResolutionFilter;

import com.king.logx.LogX;

import java.util.ArrayList;
import java.util.List;

public final class SizeLimitFilter implements ResolutionFilter {
    public final ResolutionConfig owner;
    /**
     * Zero applies maxAnalysisSize, and any other value applies maxPreviewSize.
     */
    public final int mode;

    public SizeLimitFilter(ResolutionConfig config, int i) {
        this.mode = i;
        this.owner = config;
    }

    @Override
    public final List filter(List supportedSizes, int rotationDegrees) {
        switch (this.mode) {
            case 0:
                LogX.d("ImageAnalysis supportedSizes: " + supportedSizes);
                ArrayList result = new ArrayList();
                for (Object item : supportedSizes) {
                    Size size = (Size) item;
                    // Comparing the shorter side makes orientation irrelevant: with a limit of
                    // 720, both 1280x720 and 720x1280 pass while 1920x1080 does not. If no size
                    // fits, an empty list is returned.
                    if (Math.min(size.getWidth(), size.getHeight()) <= this.owner.maxAnalysisSize) {
                        result.add(item);
                    }
                }
                return result;
            default:
                LogX.d("Preview supportedSizes: " + supportedSizes);
                ArrayList result2 = new ArrayList();
                for (Object item2 : supportedSizes) {
                    Size size2 = (Size) item2;
                    if (Math.min(size2.getWidth(), size2.getHeight()) <= this.owner.maxPreviewSize) {
                        result2.add(item2);
                    }
                }
                return result2;
        }
    }
}
