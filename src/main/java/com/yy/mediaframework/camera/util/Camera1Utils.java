/*
 * Helpers for the legacy android.hardware.Camera API: picking a preview size and frame-rate range
 * from a camera's supported lists, checking which features a camera supports, opening a camera by
 * facing, and mapping driver coordinates onto a view. chooseBestAspectPreviewSize can first snap
 * the request to a fixed size. It then delegates to getBestAspectPreviewSize, which ranks the
 * supported sizes with SizeComparator, and writes the result into the given Parameters. The class
 * holds no mutable state; each method works only on its arguments and on static camera queries.
 */
package com.yy.mediaframework.camera.util;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;

import com.yy.mediaframework.camera.CameraConstants;
import com.yy.mediaframework.stat.YMFLiveExceptionStat;
import com.yy.mediaframework.stat.YMFLiveExceptionType;
import com.yy.mediaframework.utils.YMFLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Camera1Utils {
    private static final String TAG = "Camera1Utils";
    /**
     * Reference ratios used only by the range-mode snapping in chooseBestAspectPreviewSize; the
     * portrait pair is the reciprocal of the landscape pair.
     */
    private static final float RATIO_4_3 = 4.0f / 3.0f;
    private static final float RATIO_16_9 = 16.0f / 9.0f;
    private static final float RATIO_9_16 = 9.0f / 16.0f;
    private static final float RATIO_3_4 = 3.0f / 4.0f;

    private static final int DEFAULT_PREVIEW_WIDTH = 1280;
    private static final int DEFAULT_PREVIEW_HEIGHT = 720;

    /**
     * Mutable width and height pair; toString renders it as width, x, height, e.g. 1280x720.
     */
    public static class PreviewSize {
        public int width;
        public int height;

        public PreviewSize(int w, int h) {
            width = w;
            height = h;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    /**
     * Only the passed Parameters object is changed; nothing here applies it to an open camera. If
     * neither a matched size nor a preferred size exists, the preview size is left as it was.
     */
    public static void chooseBestAspectPreviewSize(int displayOrientation, int requestWidth, int requestHeight, Camera.Parameters cameraParameter, double eps, CameraConstants.CameraResolutionMode resolutionMode) {
        YMFLog.info(null, "[CCapture]", "chooseBestAspectPreviewSize width:" + requestWidth + "  " + "height:" + requestHeight);
        // Fetched before matching so it can serve as the fallback when no supported size passes
        // getBestAspectPreviewSize; it may be null.
        Camera.Size pSize = cameraParameter.getPreferredPreviewSizeForVideo();
        if (pSize != null) {
            YMFLog.info(null, "[CCapture]", "Camera preferred preview size:" + pSize.width + "x" + pSize.height);
        }


        float r;
        // Range mode discards the requested dimensions and keeps only their orientation and
        // nearest ratio. For example, 960x540 gives r about 1.78, closer to 16:9, so 1280x720 is
        // requested, and 800x600 becomes 640x480. A square request falls into the portrait branch:
        // r of 1.0 is nearer 3:4 than 9:16, giving 480x640.
        if (resolutionMode == CameraConstants.CameraResolutionMode.CAMERA_RESOLUTION_RANGE_MODE) {
            r = requestWidth * 1.0f / requestHeight;
            if (requestWidth > requestHeight) {
                if (Math.abs(r - RATIO_16_9) > Math.abs(r - RATIO_4_3)) {
                    requestWidth = 640;
                    requestHeight = 480;
                } else {
                    requestWidth = 1280;
                    requestHeight = 720;
                }
            } else {
                if (Math.abs(r - RATIO_9_16) > Math.abs(r - RATIO_3_4)) {
                    requestWidth = 480;
                    requestHeight = 640;
                } else {
                    requestWidth = 720;
                    requestHeight = 1280;
                }
            }
        }

        YMFLog.info(null, "[CCapture]", "chooseBestAspectPreviewSize secondly width:" + requestWidth + ", height:" + requestHeight + " , displayOrientation:" + displayOrientation);


        // eps is passed through as the tolerance within which ratio ties are broken by closeness
        // in size.
        Camera.Size s = Camera1Utils.getBestAspectPreviewSize(displayOrientation, requestWidth, requestHeight, cameraParameter, eps);
        if (s != null) {
            YMFLog.info(null, "[CCapture]", "prefer preview size secondly size:" + requestWidth + "x" + requestHeight + ", choose " + s.width + "x" + s.height);

            cameraParameter.setPreviewSize(s.width, s.height);
        } else {
            YMFLog.warn(null, "[CCapture]", "Unable to set preview size:" + requestWidth + "x" + requestHeight);
            if (pSize != null) {
                cameraParameter.setPreviewSize(pSize.width, pSize.height);
            }
        }
    }

    /**
     * The upper bound is checked first, so if min exceeds max, any x above max returns max.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }

        if (x < min) {
            return min;
        }

        return x;
    }

    /**
     * Returns null when the camera reports no size list or an empty one. It also returns null when
     * displayOrientation is not 0, 90, 180 or 270, because the size filter below accepts no size
     * for other values.
     */
    public static Camera.Size getBestAspectPreviewSize(int displayOrientation, int width, int height,
                                                       Camera.Parameters parameters, double eps) {
        double targetRatio;
        // The target is height over width, flipped to width over height for a 90 or 270 rotation
        // of a landscape request. For example, 1280x720 at 90 gives 1.78, the same form as the
        // width-over-height ratio computed for each camera size.
        targetRatio = (double) height / width;

        if (displayOrientation == 90 || displayOrientation == 270) {
            // the source is landscape but the required ratio is portrait
            if (width > height) {
                targetRatio = (double) width / height;
            }
        }

        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        if (supportedPreviewSizes == null) {
            return null;
        }

        // Sorts the parameters' own list in place, largest area first; since both replacement
        // tests below are strict, on equal scores the earlier, larger size is kept.
        Collections.sort(supportedPreviewSizes, Collections.reverseOrder(new SizeComparator()));

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        int minDelta = Integer.MAX_VALUE;
        // Try to find an size match aspect ratio and size
        for (Camera.Size size : supportedPreviewSizes) {

            double ratio = (double) size.width / size.height;
            YMFLog.info(null, "[CCapture]", "getSupportedPreviewSizes:" + size.width + "x" + size.height + ", ratio:" + ratio);

            // rotate targetSize
            int deltaW;
            int deltaH;
            // For 90 or 270 the request is compared side by side with the size; for 0 or 180 its
            // sides are swapped, with height measured against size.width and width against
            // size.height.
            if (displayOrientation == 90 || displayOrientation == 270) {
                deltaW = Math.abs(size.width - width);
                deltaH = Math.abs(size.height - height);
            } else {
                deltaW = Math.abs(size.width - targetHeight);
                deltaH = Math.abs(size.height - width);
            }

            int delta = deltaW + deltaH;
            double d = ratio - targetRatio;
            // A size qualifies only if its side matched against the requested width is at least
            // that width; among qualifying sizes, a strictly smaller ratio error replaces the
            // current pick.
            if (Math.abs(d) < minDiff &&
                    ((displayOrientation == 90 || displayOrientation == 270) && size.width >= width
                            || (displayOrientation == 0 || displayOrientation == 180) && size.height >= width)) {
                // a closer aspect ratio match
                optimalSize = size;
                minDiff = Math.abs(d);
                minDelta = delta;
            }

            // Ratio within eps of the best one: prefer the size closest to the request
            if (Math.abs(Math.abs(d) - minDiff) <= eps &&
                    ((displayOrientation == 90 || displayOrientation == 270) && size.width >= width
                            || (displayOrientation == 0 || displayOrientation == 180) && size.height >= width)) {
                // Worked case at 90 with 1280x720 in descending order: 1920x1080 is taken first
                // with ratio error 0 and delta 1000, then 1280x720 also has error 0 but delta 0,
                // so it replaces it here. A size just accepted by the branch above has an equal
                // delta, so it does not replace itself.
                if (delta < minDelta) {
                    optimalSize = size;
                    minDiff = Math.abs(d);
                    minDelta = delta;
                }
            }
        }

        return optimalSize;
    }

    /**
     * Index 1 of each range is the maximum and index 0 the minimum, both scaled by 1000 as the
     * Camera API reports them. The highest maximum wins, and among equal maxima the lowest
     * minimum: for example [15000,30000], [7000,30000], [30000,30000] yields [7000,30000]. Returns
     * null for an empty list.
     */
    public static int[] getMaxFrameRateRange(Camera.Parameters param) {
        int[] maxFpsRange = null;
        List<int[]> supportedFps = param.getSupportedPreviewFpsRange();
        for (int[] item : supportedFps) {
            if (maxFpsRange == null) {
                maxFpsRange = item;
            } else if (item[1] > maxFpsRange[1]) {
                maxFpsRange = item;
            } else if (item[1] == maxFpsRange[1] && item[0] < maxFpsRange[0]) {
                maxFpsRange = item;
            }
        }
        return maxFpsRange;
    }

    /**
     * The argument is compared directly with CameraInfo.facing, so it takes CAMERA_FACING_BACK or
     * CAMERA_FACING_FRONT values; one CameraInfo is reused across iterations.
     */
    public static boolean isCameraAvailable(int front) {
        int numberOfCameras = Camera.getNumberOfCameras();

        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (front == info.facing) {
                YMFLog.info(null, "[CCapture]", "isCameraAvailable true:" + front);
                return true;
            }
        }

        YMFLog.info(null, "[CCapture]", "isCameraAvailable false:" + front);
        return false;
    }

    @TargetApi(14)
    public static boolean isFaceDetectionSupported(Camera.Parameters params) {
        return params.getMaxNumDetectedFaces() > 0;
    }

    @TargetApi(14)
    public static boolean isFocusAreaSupported(Camera.Parameters params) {
        // Focus areas count only if auto focus mode is offered as well.
        return (params.getMaxNumFocusAreas() > 0
                && isSupported(Camera.Parameters.FOCUS_MODE_AUTO,
                params.getSupportedFocusModes()));
    }

    @TargetApi(14)
    public static boolean isMeteringAreaSupported(Camera.Parameters params) {
        return params.getMaxNumMeteringAreas() > 0;
    }

    public static boolean isSupported(String value, List<String> supported) {
        // A null list counts as unsupported rather than throwing.
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    public static boolean isTorchOpened(Camera.Parameters cameraParam) {
        if (cameraParam != null) {
            String flashMode = cameraParam.getFlashMode();
            return Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode);
        }
        return false;
    }

    public static boolean isTorchSupported(Camera.Parameters cameraParam) {
        boolean supported = false;
        if (cameraParam != null) {
            List<String> supportedFlashModes = cameraParam.getSupportedFlashModes();
            // Torch counts as supported only when off is also offered, so the light can be
            // switched back off.
            if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)
                    && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                supported = true;
            }
        }
        return supported;
    }

    /**
     * Attempts to open a camera.
     * <p/>
     * Tries to open a camera with the requested facing, falling back to the default camera.
     * <p/>
     *
     * @return the opened camera, or null on failure
     */
    public static Camera openCamera(int front) {
        return openCamera(front, null);
    }

    /**
     * A supplied info is left holding the data of the last camera examined, which is the opened
     * one when a match is found. The front argument follows a different convention from
     * isCameraAvailable, which compares it with CameraInfo.facing.
     */
    public static Camera openCamera(int front, Camera.CameraInfo info) {
        if (info == null) {
            info = new Camera.CameraInfo();
        }
        Camera cam = null;

        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, info);
                int facing = info.facing;
                // front == 0 requests the front-facing camera, anything else the back-facing one
                if (front == 0) {
                    if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cam = Camera.open(i);
                        break;
                    }
                } else if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cam = Camera.open(i);
                    break;
                }
            }
        } catch (Throwable t) {
            YMFLiveExceptionStat.getInstance().notifyException(YMFLiveExceptionType.AnchorStatus_CAPTURE_ERROR);
            YMFLog.error(null, "[CCapture]", "openCamera exception:" + t);
            YMFLiveExceptionStat.getInstance().notifyException(YMFLiveExceptionType.AnchorStatus_CAPTURE_ERROR);
            return null;
        }
        // Reached when no camera of the requested facing exists. Camera.open() returns null on a
        // device with no back-facing camera, so null can still be the result.
        if (null == cam) {
            try {
                Log.d(TAG, "No front-facing camera found; opening default");
                cam = Camera.open();    // opens first back-facing camera
            } catch (Throwable t) {
                YMFLiveExceptionStat.getInstance().notifyException(YMFLiveExceptionType.AnchorStatus_CAPTURE_ERROR);
                YMFLog.error(null, "[CCapture]", "openCamera exception:" + t);
                YMFLiveExceptionStat.getInstance().notifyException(YMFLiveExceptionType.AnchorStatus_CAPTURE_ERROR);
                return null;
            }
        }
        return cam;
    }

    /**
     * Maps camera driver coordinates, which span -1000 to 1000 on each axis, to view pixels. Order
     * matters: mirror first, then rotate by the display orientation, then scale the 2000-unit span
     * to the view and move the origin to its centre. For a 1080x1920 view with no mirror and
     * orientation 0, driver point (1000, 1000) scales to (540, 960) and shifts to (1080, 1920).
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation, int viewWidth, int viewHeight) {
        boolean mirrorX = mirror;
        matrix.setScale(mirrorX ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    /**
     * Each edge is rounded on its own with Math.round, so halves round up, e.g. 10.5 becomes 11
     * and -10.5 becomes -10.
     */
    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    public static class SizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Orders by pixel area only, so sizes of equal area, such as 1280x720 and 720x1280,
            // compare equal and keep their relative order under the stable Collections.sort.
            int l = lhs.width * lhs.height;
            int r = rhs.width * rhs.height;
            if (l < r) {
                return -1;
            } else if (l > r) {
                return 1;
            }
            return 0;
        }
    }

    public enum CameraFacing {
        FacingFront,
        FacingBack,
        NONE
    }

}
