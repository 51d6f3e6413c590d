/*
 * Handles clicks on the debug sheet's buttons. Each listener instance carries a fixed action id,
 * and onClick switches on it to run one debug operation against the CameraDebugSheet it was built
 * with. Most cases forward to sheet methods, or to services fetched from AxisCenter.lookup, and
 * skip the service call when the lookup returns null. A few cases do the work inline, such as
 * counting this process's open file descriptors, painting a test canvas bitmap, or turning the app
 * icon into a bitmap. Rotation cases read the static CameraDebugSheet.debugScale and copy the new
 * angle onto debugSeekBar1 so the slider stays in step.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.system.Os;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService;
import com.yy.yycampro.baselib.api.person.IPersonService;
import com.yy.yycampro.baselib.api.thunder.IPublicThunderApi;
import com.yy.yycampro.home.databinding.HomeFragmentDebugDialogBinding;
import com.yy.yycampro.home.impl.thunder.texture.api.CanvasSize;
import com.yy.yycampro.home.main.ui.debug.CameraDebugSheet;
import com.yy.yycampro.home.main.ui.debug.DebugOperationAction;
import com.yy.yycampro.home.main.ui.debug.OrientationAction;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import tv.athena.klog.api.KLog;

/**
 * One instance is made per button, and the fragment and actionId pair is fixed at construction, so
 * reusing an instance always repeats the same action.
 */
public final class DebugDialogClickListener implements View.OnClickListener {
    public final CameraDebugSheet fragment;
    public final int actionId;

    public DebugDialogClickListener(CameraDebugSheet fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Every branch returns right after its work, so exactly one action runs per click; any id
        // not listed, including negative ones, falls through to the default orientation action.
        int actionId = this.actionId;
        CameraDebugSheet fragment = this.fragment;
        switch (actionId) {
            case 0:
                // Turns left by 90 degrees and wraps the result back into 0 to 360; adding 360
                // before the modulo keeps it non-negative for debugScale in [0, 360), e.g. 30
                // gives (30 - 90 + 360) % 360 = 300, and 0 gives 270.
                float leftRotation = ((CameraDebugSheet.debugScale - 90.0f) + 360.0f) % 360.0f;
                fragment.updateRotation(leftRotation);
                HomeFragmentDebugDialogBinding homeFragmentDebugDialogBinding = fragment.binding;
                // getClass() only dereferences the binding, so a null binding fails at once with
                // NullPointerException before the seek bar is touched; the same pattern recurs
                // below.
                homeFragmentDebugDialogBinding.getClass();
                // The int cast drops any fractional part, so the seek bar only ever shows whole
                // degrees.
                homeFragmentDebugDialogBinding.debugSeekBar1.setProgress((int) leftRotation);
                return;
            case 1:
                fragment.updateRotation(0.0f);
                HomeFragmentDebugDialogBinding homeFragmentDebugDialogBinding2 = fragment.binding;
                homeFragmentDebugDialogBinding2.getClass();
                homeFragmentDebugDialogBinding2.debugSeekBar1.setProgress(0);
                return;
            case 2:
                // Opens the picker limited to image MIME types; the chosen file goes to whatever
                // callback filePickerLauncher was registered with.
                fragment.filePickerLauncher.launch(new String[]{"image/*"});
                return;
            case 3:
                // Turns right by 90 degrees; for a non-negative debugScale no +360 is needed, e.g.
                // 300 gives (300 + 90) % 360 = 30.
                float rightRotation = (CameraDebugSheet.debugScale + 90.0f) % 360.0f;
                fragment.updateRotation(rightRotation);
                HomeFragmentDebugDialogBinding homeFragmentDebugDialogBinding3 = fragment.binding;
                homeFragmentDebugDialogBinding3.getClass();
                homeFragmentDebugDialogBinding3.debugSeekBar1.setProgress((int) rightRotation);
                return;
            case 4:
                // Each preset passes four fractions in [0, 1] plus a label; in every preset the
                // first value plus the third, and the second plus the fourth, is at most 1, e.g.
                // 0.6 + 0.4 = 1.0.
                fragment.applyScreenRecordLayoutPreset(0.0f, 0.0f, 1.0f, 1.0f, "全屏铺满");
                return;
            case 5:
                fragment.applyScreenRecordLayoutPreset(0.25f, 0.25f, 0.5f, 0.5f, "居中半屏");
                return;
            case 6:
                fragment.applyScreenRecordLayoutPreset(0.0f, 0.0f, 0.4f, 0.4f, "左上角小窗");
                return;
            case 7:
                fragment.applyScreenRecordLayoutPreset(0.6f, 0.6f, 0.4f, 0.4f, "右下角小窗");
                return;
            case 8:
                // Cases 8 and 10 pass -90 and +90 as deltas to rotateScreenRecordBy, while case 9
                // sets an absolute base rotation of 0 instead.
                fragment.rotateScreenRecordBy(-90.0f);
                return;
            case 9:
                fragment.setScreenRecordBaseRotation(0.0f);
                return;
            case 10:
                fragment.rotateScreenRecordBy(90.0f);
                return;
            case 11:
                // Each entry in /proc/self/fd is a link named after one open descriptor of this
                // process, so the entry count is the descriptor count; listFiles returns null when
                // the directory cannot be listed, and -1 is reported then so a failed listing is
                // not mistaken for zero.
                File[] listFiles = new File("/proc/self/fd").listFiles();
                int length = listFiles != null ? listFiles.length : -1;
                StringBuilder sb = new StringBuilder();
                sb.append("当前FD数量: " + length);
                sb.append('\n');
                // Maps a category label to its count; it stays empty when the listing failed, so
                // the report then has only the count line and the header.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                if (listFiles != null) {
                    for (File file : listFiles) {
                        try {
                            // readlink gives the path or pseudo-name the descriptor points to; it
                            // can throw, e.g. if the descriptor closed between listing and
                            // reading, and such entries are counted as unreadable instead of
                            // ending the scan.
                            String readlink = Os.readlink(file.getAbsolutePath());
                            String str = null;
                            // The checks run in order and the first match wins, so a target that
                            // fits several buckets lands in the earliest one; a target no check
                            // matches leaves str null and is counted as other.
                            if (StringsKt.Y(readlink, "/dev/")) {
                                str = "device";
                            } else if (StringsKt.Y(readlink, "socket:")) {
                                str = "socket";
                            } else if (StringsKt.Y(readlink, "pipe:")) {
                                str = "pipe";
                            } else if (StringsKt.Y(readlink, "anon_inode:")) {
                                str = "anon_inode";
                            } else if (StringsKt.Y(readlink, "/data/")) {
                                str = "app_data";
                            } else if (StringsKt.Y(readlink, "/system/")) {
                                str = "system";
                            } else if (StringsKt.Y(readlink, "/vendor/")) {
                                str = "vendor";
                            } else if (StringsKt.q(readlink, ".apk")) {
                                str = "apk";
                            } else if (StringsKt.q(readlink, ".dex") || StringsKt.q(readlink, ".art") || StringsKt.q(readlink, ".oat")) {
                                str = "runtime";
                            }
                            if (str == null) {
                                str = "other";
                            }
                            // A missing key counts as 0, so the first hit for a category stores 1.
                            Integer num = (Integer) linkedHashMap.get(str);
                            linkedHashMap.put(str, Integer.valueOf((num != null ? num.intValue() : 0) + 1));
                        } catch (Exception unused) {
                            Integer num2 = (Integer) linkedHashMap.get("unreadable");
                            linkedHashMap.put("unreadable", Integer.valueOf((num2 != null ? num2.intValue() : 0) + 1));
                        }
                    }
                }
                sb.append("--- 类型分布 ---\n");
                // Entries are reordered with EntryCountComparator before printing, so the report
                // order comes from that comparator and not from insertion order.
                Iterator it = CollectionsKt.sortedWith(linkedHashMap.entrySet(), new EntryCountComparator()).iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    sb.append("  " + ((String) entry.getKey()) + ": " + ((Number) entry.getValue()).intValue());
                    sb.append('\n');
                }
                HomeFragmentDebugDialogBinding homeFragmentDebugDialogBinding4 = fragment.binding;
                homeFragmentDebugDialogBinding4.getClass();
                // 0 is View.VISIBLE, so the report panel is shown before its text is filled; the
                // same text also goes to the log.
                homeFragmentDebugDialogBinding4.debugTextView46.setVisibility(0);
                HomeFragmentDebugDialogBinding homeFragmentDebugDialogBinding5 = fragment.binding;
                homeFragmentDebugDialogBinding5.getClass();
                homeFragmentDebugDialogBinding5.debugTextView46.setText(sb.toString());
                KLog.i("DevTestDialogFragment", "FD统计: " + ((Object) sb));
                return;
            case 12:
                fragment.getActivity();
                fragment.dismiss();
                return;
            case 13:
                // A missing person service makes this click do nothing.
                IPersonService iPersonService = (IPersonService) AxisCenter.lookup.getService(IPersonService.class);
                if (iPersonService != null) {
                    // requireActivity throws IllegalStateException if the sheet is not attached to
                    // an activity.
                    FragmentActivity activity = fragment.requireActivity();
                    activity.getClass();
                    iPersonService.openPersonActivity(activity);
                    return;
                }
                return;
            case 14:
                KLog.i("DevTestDialogFragment", "btnStopTestExport clicked");
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(fragment.getContext(), "正在停止录制 (Example)...", 0).show();
                ScreenRecorder screenRecorder = fragment.overlayController;
                // When overlayController is null, the click ends after the toast.
                if (screenRecorder != null) {
                    screenRecorder.stop();
                    return;
                }
                return;
            case 15:
                // Cases 15 to 17 differ only in the integer passed to startAutoExport.
                fragment.startAutoExport(20);
                return;
            case 16:
                fragment.startAutoExport(28);
                return;
            case 17:
                fragment.startAutoExport(40);
                return;
            case 18:
                IPublicThunderApi iPublicThunderApi = (IPublicThunderApi) AxisCenter.lookup.getService(IPublicThunderApi.class);
                // cleared is false when the service is missing, so the toast reports the real
                // outcome.
                boolean cleared = iPublicThunderApi != null && iPublicThunderApi.clearScreenRecordFixedCanvasBackground();
                fragment.showCanvasBackgroundToast("已清空固定画布背景", cleared);
                return;
            case 19:
                // Colours are ARGB ints: -16777216 is 0xFF000000 and -1 is 0xFFFFFFFF as signed
                // 32-bit values, and parseColor gives the same format from a hex string.
                fragment.setFixedCanvasBackground(-16777216, "黑底");
                return;
            case 20:
                fragment.setFixedCanvasBackground(-1, "白底");
                return;
            case 21:
                fragment.setFixedCanvasBackground(Color.parseColor("#FF808080"), "灰底");
                return;
            case 22:
                IPublicThunderApi iPublicThunderApi2 = (IPublicThunderApi) AxisCenter.lookup.getService(IPublicThunderApi.class);
                // Falls back to the CanvasSize.PORTRAIT dimensions when the service or its
                // configured size is missing, so a width and height are always available.
                ScreenRecordCanvasConfig screenRecordFixedCanvasSize = iPublicThunderApi2 != null ? iPublicThunderApi2.getScreenRecordFixedCanvasSize() : null;
                if (screenRecordFixedCanvasSize == null) {
                    CanvasSize canvasSize = CanvasSize.PORTRAIT;
                    screenRecordFixedCanvasSize = new ScreenRecordCanvasConfig(canvasSize.width, canvasSize.height);
                }
                int canvasWidth = screenRecordFixedCanvasSize.width;
                int canvasHeight = screenRecordFixedCanvasSize.height;
                // createBitmap throws IllegalArgumentException if either dimension is zero or
                // negative.
                Bitmap createBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                createBitmap.getClass();
                Canvas canvas = new Canvas(createBitmap);
                canvas.drawColor(Color.parseColor("#1F6FEB"));
                // Flag 1 is Paint.ANTI_ALIAS_FLAG; setAlpha after setColor replaces the colour's
                // alpha with 96 of 255, so the stripes are translucent over the blue fill.
                Paint paint = new Paint(1);
                paint.setColor(Color.parseColor("#0D1117"));
                paint.setAlpha(96);
                // Stroke width and stripe spacing grow with the width but have floors of 12 and 80
                // pixels; a 1080 x 1920 canvas gets stroke 60 and spacing 180.
                paint.setStrokeWidth(RangesKt.coerceAtLeast(canvasWidth / 18.0f, 12.0f));
                float coerceAtLeast = RangesKt.coerceAtLeast(canvasWidth / 6.0f, 80.0f);
                // Each line runs at 45 degrees from (x, 0) to (x + h, h); starting at -h covers
                // the lower-left corner and running up to w + h covers the upper-right, e.g. w
                // 1080, h 1920 and spacing 180 draw 28 lines, with x from -1920 to 2940.
                for (float lineX = -canvasHeight; lineX < canvasWidth + canvasHeight; lineX += coerceAtLeast) {
                    canvas.drawLine(lineX, 0.0f, lineX + canvasHeight, canvasHeight, paint);
                }
                Paint paint2 = new Paint(1);
                paint2.setColor(-1);
                paint2.setTextAlign(Paint.Align.CENTER);
                // Text is centred on x via Align.CENTER; the title sits at 42 percent of the
                // height, and the dimension line sits at 52 percent with a smaller size, e.g. 108
                // and 60 for width 1080.
                paint2.setTextSize(RangesKt.coerceAtLeast(canvasWidth / 10.0f, 48.0f));
                paint2.setFakeBoldText(true);
                float centerX = canvasWidth / 2.0f;
                canvas.drawText("SCREEN", centerX, canvasHeight * 0.42f, paint2);
                paint2.setTextSize(RangesKt.coerceAtLeast(canvasWidth / 18.0f, 28.0f));
                canvas.drawText(canvasWidth + "x" + canvasHeight, centerX, canvasHeight * 0.52f, paint2);
                IPublicThunderApi iPublicThunderApi3 = (IPublicThunderApi) AxisCenter.lookup.getService(IPublicThunderApi.class);
                // applied is false if the service is missing or the call returns false, and the
                // toast reports that result.
                boolean applied = iPublicThunderApi3 != null && iPublicThunderApi3.setScreenRecordFixedCanvasBackgroundBitmap(createBitmap);
                fragment.showCanvasBackgroundToast("固定画布背景已设置为测试 Bitmap", applied);
                return;
            case 23:
                Object iconResult;
                try {
                    // Wrapping the lookup in a kotlin Result turns any Throwable, such as
                    // PackageManager.NameNotFoundException, into a failure, which the next step
                    // turns into null.
                    iconResult = Result.constructor_impl(fragment.requireContext().getPackageManager()
                            .getApplicationIcon(fragment.requireContext().getPackageName()));
                } catch (Throwable th) {
                    iconResult = Result.constructor_impl(ResultKt.createFailure(th));
                }
                if (Result.isFailure_impl(iconResult)) {
                    iconResult = null;
                }
                Drawable drawable = (Drawable) iconResult;
                Bitmap bitmap = null;
                if (drawable != null) {
                    // A BitmapDrawable that has a backing bitmap is used as it is; any other
                    // drawable is drawn into a new bitmap.
                    if ((drawable instanceof BitmapDrawable) && ((BitmapDrawable) drawable).getBitmap() != null) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                        bitmap.getClass();
                    } else {
                        // Intrinsic sizes of zero or less, e.g. -1 for drawables with no natural
                        // size, become 1 so that createBitmap gets valid dimensions; an icon that
                        // is -1 wide and 192 high yields a 1 x 192 bitmap.
                        int intrinsicWidth = drawable.getIntrinsicWidth();
                        Integer num3 = intrinsicWidth > 0 ? Integer.valueOf(intrinsicWidth) : null;
                        int intValue = num3 != null ? num3.intValue() : 1;
                        int intrinsicHeight = drawable.getIntrinsicHeight();
                        Integer num4 = Integer.valueOf(intrinsicHeight);
                        if (intrinsicHeight <= 0) {
                            num4 = null;
                        }
                        Bitmap createBitmap2 = Bitmap.createBitmap(intValue, num4 != null ? num4.intValue() : 1, Bitmap.Config.ARGB_8888);
                        createBitmap2.getClass();
                        Canvas canvas2 = new Canvas(createBitmap2);
                        // Bounds are set to the full canvas before drawing, since a drawable draws
                        // only inside its bounds.
                        drawable.setBounds(0, 0, canvas2.getWidth(), canvas2.getHeight());
                        drawable.draw(canvas2);
                        bitmap = createBitmap2;
                    }
                }
                // Reached only when the icon lookup failed.
                if (bitmap == null) {
                    Toast.makeText(fragment.requireContext(), "获取 App Icon 失败", 0).show();
                    return;
                }
                IScreenRecordService iScreenRecordService = (IScreenRecordService) AxisCenter.lookup.getService(IScreenRecordService.class);
                if (iScreenRecordService != null) {
                    iScreenRecordService.setPrivacyModeBitmap(bitmap);
                }
                Toast.makeText(fragment.requireContext(), "已设置 App Icon 为隐私模式 Bitmap", 0).show();
                return;
            case 24:
                IScreenRecordService iScreenRecordService2 = (IScreenRecordService) AxisCenter.lookup.getService(IScreenRecordService.class);
                if (iScreenRecordService2 != null) {
                    iScreenRecordService2.clearPrivacyModeBitmap();
                }
                Toast.makeText(fragment.requireContext(), "已清空隐私模式 Bitmap", 0).show();
                return;
            case 25:
                fragment.observeCameraModuleState();
                fragment.refreshDebugState("已刷新");
                return;
            case 26:
                // Cases 26 to 28 pass a label and a DebugOperationAction whose integer, 3, 1 or 0,
                // selects the operation to run.
                fragment.runCameraAcceptanceAction("switchFrontCamera(true)", new DebugOperationAction(fragment, 3));
                return;
            case 27:
                fragment.runCameraAcceptanceAction("switchFrontCamera(false)", new DebugOperationAction(fragment, 1));
                return;
            case 28:
                fragment.runCameraAcceptanceAction("switchCamera", new DebugOperationAction(fragment, 0));
                return;
            default:
                fragment.runCameraAcceptanceAction("setVideoCaptureOrientation", new OrientationAction(fragment));
                return;
        }
    }
}
