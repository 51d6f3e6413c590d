/*
 * Picks the camera aspect ratio and the preview and capture sizes from the display size and the
 * processor count. Each size is based on the screen's short side, and the long side is scaled by
 * the screen's ratio.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

import androidx.camera.core.resolutionselector.AspectRatioStrategy;

import com.king.logx.LogX;

public final class ResolutionPresets {
    public static CameraSetup buildResolutionConfig(Context context) {
        SizedCameraSetup config = new AdaptiveCameraSetup();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        LogX.d("displayMetrics: %dx%d", Integer.valueOf(widthPixels), Integer.valueOf(heightPixels));
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        LogX.d("processors: %d", Integer.valueOf(availableProcessors));
        // In portrait the short side is the width; a square screen takes the landscape branch,
        // where f is 1 and 4:3 is chosen.
        if (widthPixels < heightPixels) {
            float f = (float) heightPixels / widthPixels;
            // 判断更接近哪个比例
            if (Math.abs(f - 4f / 3) < Math.abs(f - 16f / 9)) {
                config.aspectRatioStrategy = AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY;
            } else {
                config.aspectRatioStrategy = AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY;
            }
            // 最小 720P
            config.previewResolution = widthPixels < 1080 ? Math.max(widthPixels, 720) : 1080;
            config.previewSize = new Size(config.previewResolution, Math.round(config.previewResolution * f));
            // 最小 480P
            if (widthPixels < 1440 || availableProcessors < 8) {
                if (widthPixels > 720) config.captureResolution = 720;
                else config.captureResolution = 480;
            } else config.captureResolution = 1080;
            // For 1080x2400 on fewer than 8 processors, this gives a 1080x2400 preview and a
            // 720x1600 capture size.
            config.captureSize = new Size(config.captureResolution, Math.round(config.captureResolution * f));
        } else {
            float f = (float) widthPixels / heightPixels;
            if (Math.abs(f - 4f / 3) < Math.abs(f - 16f / 9)) {
                config.aspectRatioStrategy = AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY;
            } else {
                config.aspectRatioStrategy = AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY;
            }
            config.previewResolution = heightPixels < 1080 ? Math.max(heightPixels, 720) : 1080;
            config.previewSize = new Size(Math.round(config.previewResolution * f), config.previewResolution);
            if (heightPixels < 1440 || availableProcessors < 8) {
                if (heightPixels > 720) config.captureResolution = 720;
                else config.captureResolution = 480;
            } else config.captureResolution = 1080;
            config.captureSize = new Size(Math.round(config.captureResolution * f), config.captureResolution);
        }
        return config;
    }
}
