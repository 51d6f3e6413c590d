/*
 * Handles the camera debug sheet's buttons, each listener built with an actionId that picks one
 * action on the fragment. The actions reach into the fragment's state and views: canvas sizes, the
 * beauty formula tip flag, video pickers, the PCM dump toggle, Thunder audio config and the layout
 * list. The default branch edits LayoutStore. It removes the selected item's video source from the
 * texture engine, drops that item, picks a new selection, saves, then refreshes the fragment's
 * video list.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.yy.yycampro.home.databinding.HomeFragmentDebugDialogBinding;
import com.yy.yycampro.home.impl.thunder.IThunderApi;
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade;
import com.yy.yycampro.home.main.ui.debug.CameraDebugSheet;
import com.yy.yycampro.home.main.ui.debug.DebugOperationAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.flow.MutableStateFlow;

import tv.athena.klog.api.KLog;

public final class CameraDebugSheetClickListener implements View.OnClickListener {
    /**
     * Any value above 11 takes the default branch, which removes the selected layout item.
     */
    public final int actionId;
    public final CameraDebugSheet fragment;

    public CameraDebugSheetClickListener(CameraDebugSheet fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                // Runs the focus-position check under its action name, passing a
                // DebugOperationAction of kind 2 on the same fragment.
                this.fragment.runCameraAcceptanceAction("setCameraFocusPositionInPreview", new DebugOperationAction(this.fragment, 2));
                break;
            case 1:
                // Cases 1 to 4 all keep 9:16 and differ only in size, from 720x1280 up to
                // 1440x2560.
                this.fragment.applyScreenRecordCanvasSize(720, 1280);
                break;
            case 2:
                this.fragment.applyScreenRecordCanvasSize(900, 1600);
                break;
            case 3:
                this.fragment.applyScreenRecordCanvasSize(1080, 1920);
                break;
            case 4:
                this.fragment.applyScreenRecordCanvasSize(1440, 2560);
                break;
            case 5:
                // Writing false marks the beauty formula bubble tip as not yet shown. apply saves
                // it asynchronously, and toast length 0 is the short one.
                this.fragment.requireContext().getSharedPreferences("beauty_formula_bubble_tips", 0).edit().putBoolean("beauty_formula_tips_shown", false).apply();
                Toast.makeText(this.fragment.requireContext(), "\u7f8e\u989c\u914d\u65b9\u6c14\u6ce1\u72b6\u6001\u5df2\u91cd\u7f6e", 0).show();
                KLog.i("DevTestDialogFragment", "\u7f8e\u989c\u914d\u65b9\u6c14\u6ce1\u72b6\u6001\u5df2\u91cd\u7f6e");
                break;
            case 6:
                this.fragment.pickFileLauncher2.launch(new String[]{"video/*"});
                break;
            case 7:
                // Flips the process-wide AudioDebugFeature flag; the button label and the toast
                // follow the new value.
                boolean pcmDumpEnabled = !AudioDebugFeature.enabled;
                AudioDebugFeature.enabled = pcmDumpEnabled;
                // Both file names share one HHmmss stamp taken now, e.g. at 14:30:05 both end in
                // _143005.pcm.
                String timeStamp = new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
                String inputPath = "/sdcard/Download/mixer_input_" + timeStamp + ".pcm";
                String outputPath = "/sdcard/Download/mixer_output_" + timeStamp + ".pcm";
                HomeFragmentDebugDialogBinding binding = this.fragment.binding;
                binding.debugButton46.setText(pcmDumpEnabled ? "\u505c\u6b62 PCM Dump" : "\u5f00\u59cb PCM Dump");
                String message = pcmDumpEnabled ? "PCM Dump \u5f00\u59cb\n\u8f93\u5165: " + inputPath + "\n\u8f93\u51fa: " + outputPath : "PCM Dump \u5df2\u505c\u6b62";
                Toast.makeText(this.fragment.requireContext(), message, 1).show();
                break;
            case 8:
                this.fragment.applyThunderAudioConfig();
                break;
            case 9:
                this.fragment.applyThunderAudioConfig();
                // The audio config is applied before the quiet clip is played. The IThunderApi
                // comes from the Axis lookup, and the toast text depends on the returned flag.
                boolean played = QuietAudioPlayer.INSTANCE.playQuietAudio(this.fragment.requireContext().getApplicationContext(), (IThunderApi) AxisCenter.serviceLookup.getService(IThunderApi.class), "DevTestDialogFragment");
                String resultMsg = played ? "\u5df2\u64ad\u653e\u9759\u97f3\u97f3\u9891\uff0c\u7b49\u5f85 playback \u56de\u8c03" : "\u64ad\u653e\u9759\u97f3\u97f3\u9891\u5931\u8d25";
                Toast.makeText(this.fragment.requireContext(), resultMsg, 0).show();
                break;
            case 10:
                String lastVideoPath = this.fragment.requireContext().getSharedPreferences("pref_video_debug", 0).getString("pref_video_debug_last_path", null);
                // The saved path is used only when it is present, not blank and the file still
                // exists. It then becomes the fragment's lastVideoPath before addSelectedVideo;
                // otherwise a toast shows.
                if (lastVideoPath != null && !StringsKt.isBlank(lastVideoPath) && TextUtils2.fileExists(lastVideoPath)) {
                    this.fragment.lastVideoPath = lastVideoPath;
                    this.fragment.addSelectedVideo();
                    break;
                }
                Toast.makeText(this.fragment.requireContext(), "\u6ca1\u6709\u53ef\u7528\u7684\u4e0a\u6b21\u89c6\u9891", 0).show();
                break;
            case 11:
                // Adds whatever lastVideoPath the fragment already holds, without reading the
                // saved preference.
                this.fragment.addSelectedVideo();
                break;
            default:
                // With nothing selected, only the video list refresh below runs.
                Long selectedId = ((LayoutState) LayoutStore.state.getValue()).selectedId;
                if (selectedId != null) {
                    long removedId = selectedId.longValue();
                    // removeSource takes the layout item's id as a decimal string.
                    TextureFrameFacade.INSTANCE.getEngine().getVideoSourceManager().removeSource(String.valueOf(removedId));
                    MutableStateFlow mutableState = LayoutStore.mutableState;
                    Iterable items = (Iterable) ((LayoutState) mutableState.getValue()).items;
                    ArrayList remaining = new ArrayList<>();
                    // keep every item except the removed one
                    for (Object item : items) {
                        if (((LayoutItem) item).id == removedId) {
                            continue;
                        }
                        remaining.add(item);
                    }
                    // Selection is read again from mutableState. If it still points at the removed
                    // item, it falls back to the last remaining one: ids [1, 2, 3] with 2 selected
                    // leave [1, 3] with 3 selected. An emptied list leaves no selection.
                    Long currentSelected = ((LayoutState) mutableState.getValue()).selectedId;
                    if (currentSelected != null && currentSelected.longValue() == removedId) {
                        currentSelected = null;
                    }
                    Long newSelected = null;
                    if (currentSelected == null) {
                        // fall back to the last remaining item
                        LayoutItem lastItem = (LayoutItem) CollectionsKt.lastOrNull(remaining);
                        if (lastItem != null) {
                            newSelected = lastItem.id;
                        }
                    } else {
                        newSelected = currentSelected;
                    }
                    // The new LayoutState replaces the old one in a single assignment before
                    // LayoutStore.save.
                    mutableState.setValue(new LayoutState(newSelected, remaining));
                    LayoutStore.save();
                }
                // Runs on every path of this branch, so the list is refreshed even when nothing
                // was removed.
                this.fragment.updateVideoList();
                break;
        }
    }
}
