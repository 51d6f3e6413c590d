/*
 * Handles radio-group changes on the video format screen in one of three modes fixed at
 * construction: modes 0 and 1 react to frame rate choices, and any other mode reacts to resolution
 * choices. Every mode first returns early while the fragment has a pending update or is loading
 * settings, so checks made in those phases never reach applyVideoFormat. A change to FPS_60,
 * RESOLUTION_1080P or RESOLUTION_4K goes through a VIP check. When that check fails, the previous
 * selection is put back instead of the new one being applied.
 */
package unnamed;

import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;

import com.yy.yycampro.baselib.api.vip.IVipService;
import com.yy.yycampro.home.databinding.HomeFragmentMoreVideoFromatBinding;
import com.yy.yycampro.home.main.ui.bottom.VideoFPS;
import com.yy.yycampro.home.main.ui.bottom.VideoFormatFragment;
import com.yy.yycampro.home.main.ui.bottom.VideoResolution;

import java.util.Iterator;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import tv.athena.klog.api.KLog;

public final class FormatCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final VideoFormatFragment fragment;

    public FormatCheckListener(VideoFormatFragment videoFormatFragment, int mode) {
        this.mode = mode;
        this.fragment = videoFormatFragment;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (this.mode) {
            case 0:
                // Kept only as a null check: a null group throws NullPointerException here before
                // any fragment state is read.
                radioGroup.getClass();
                VideoFormatFragment videoFormatFragment = this.fragment;
                if (videoFormatFragment.pendingUpdate || videoFormatFragment.loadingSettings) {
                    return;
                }
                // Maps the checked view id to a VideoFPS constant. The switch below turns it into
                // the number sent with the statistics event; for example, FPS_30 is sent as "30".
                VideoFPS checkedFps = VideoFPS.Companion.fromResourceId(checkedId);
                int fpsValue;
                switch (checkedFps) {
                    case FPS_24:
                        fpsValue = 24;
                        break;
                    case FPS_30:
                        fpsValue = 30;
                        break;
                    case FPS_60:
                        fpsValue = 60;
                        break;
                    default:
                        BranchGuard.noBranchMatched();
                        return;
                }
                StatReporter.reportEvent("60142871", MapsKt.hashMapOf(TuplesKt.to("cama_fps", String.valueOf(fpsValue))));
                // The VIP gate runs only when switching to FPS_60 from a different rate;
                // reselecting FPS_60 or choosing 24 or 30 goes straight to applyVideoFormat. When
                // checkVipOrInvoke returns false, the group is restored to the old rate.
                if (checkedFps == VideoFPS.FPS_60 && videoFormatFragment.selectedFps != checkedFps && !VipChecker.checkVipOrInvoke(new SwitchInvoker(videoFormatFragment))) {
                    videoFormatFragment.restoreFpsCheck();
                    return;
                }
                // Keeps the current resolution and applies the new rate, passing the tag "frame"
                // and the rate's own value.
                videoFormatFragment.applyVideoFormat(videoFormatFragment.selectedResolution, checkedFps, "frame", checkedFps.getValue());
                return;
            case 1:
                radioGroup.getClass();
                VideoFormatFragment videoFormatFragment2 = this.fragment;
                if (videoFormatFragment2.pendingUpdate || videoFormatFragment2.loadingSettings) {
                    return;
                }
                VideoFPS newFps = VideoFPS.Companion.fromResourceId(checkedId);
                // Same gate as mode 0, but checked inline. VIP status is read from the service
                // registry. When the service is missing or reports non-VIP, the guide is shown
                // with type 2, and a fresh VIP query is started if the service exists. Unlike mode
                // 0, this mode sends no statistics event.
                if (newFps == VideoFPS.FPS_60 && videoFormatFragment2.selectedFps != newFps) {
                    boolean isVip = false;
                    IVipService vipService = (IVipService) AxisCenter.serviceLookup.getService(IVipService.class);
                    if (vipService != null && vipService.isVip()) {
                        isVip = true;
                    } else {
                        VideoFormatFragment.showVipGuide(2);
                        Unit unit = Unit.INSTANCE;
                        if (vipService != null) {
                            vipService.queryVip();
                        }
                    }
                    if (!isVip) {
                        videoFormatFragment2.restoreFpsCheck();
                        return;
                    }
                }
                videoFormatFragment2.applyVideoFormat(videoFormatFragment2.selectedResolution, newFps, "frame", newFps.getValue());
                return;
            default:
                radioGroup.getClass();
                VideoFormatFragment videoFormatFragment3 = this.fragment;
                if (videoFormatFragment3.pendingUpdate || videoFormatFragment3.loadingSettings) {
                    return;
                }
                VideoResolution videoResolution;
                // Linear search for the resolution whose resource id matches the checked id. If
                // none matches, RESOLUTION_1080P is used, so an unknown id behaves like choosing
                // 1080P.
                Iterator<VideoResolution> iterator = VideoResolution.getEntries().iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        videoResolution = null;
                        break;
                    }
                    videoResolution = iterator.next();
                    if (videoResolution.getResourceId() == checkedId) {
                        break;
                    }
                }
                if (videoResolution == null) {
                    videoResolution = VideoResolution.RESOLUTION_1080P;
                }
                int value = videoResolution.getValue();
                String tag = videoFormatFragment3.getTAG();
                KLog.i(tag, "onCheckedChanged " + value);
                int resolutionValue;
                // Reported code: RESOLUTION_720P gives 0, RESOLUTION_1080P gives 1 and
                // RESOLUTION_4K gives 2. Any other constant returns without reporting or applying
                // anything.
                switch (videoResolution) {
                    case RESOLUTION_720P:
                        resolutionValue = 0;
                        break;
                    case RESOLUTION_1080P:
                        resolutionValue = 1;
                        break;
                    case RESOLUTION_4K:
                        resolutionValue = 2;
                        break;
                    default:
                        BranchGuard.noBranchMatched();
                        return;
                }
                StatReporter.reportEvent("60142872", MapsKt.hashMapOf(TuplesKt.to("cama_sr", String.valueOf(resolutionValue))));
                VideoResolution videoResolution2 = VideoResolution.RESOLUTION_4K;
                // Guide type handed to the VIP check: 14 for RESOLUTION_4K, otherwise 1.
                int vipGuideType = videoResolution == videoResolution2 ? 14 : 1;
                // The change goes ahead when the resolution is neither 1080P nor 4K, when it
                // equals the current one, or when the VIP check passes. Because of
                // short-circuiting, checkVipOrInvoke is called only for a real change to 1080P or
                // 4K.
                if ((videoResolution != VideoResolution.RESOLUTION_1080P && videoResolution != videoResolution2)
                        || videoFormatFragment3.selectedResolution == videoResolution
                        || VipChecker.checkVipOrInvoke(new ResolutionSwitchInvoker(videoFormatFragment3, vipGuideType))) {
                    // A real change to a resolution whose value is 4000 shows a two-button
                    // confirmation dialog built from two string resources, then returns without
                    // calling applyVideoFormat.
                    if (value == 4000 && videoFormatFragment3.selectedResolution != videoResolution) {
                        String tag2 = videoFormatFragment3.getTAG();
                        KLog.i(tag2, "show4KConfirmDialog");
                        FragmentManager childFragmentManager = videoFormatFragment3.getChildFragmentManager();
                        String string = videoFormatFragment3.getString(2131886777);
                        String string2 = videoFormatFragment3.getString(2131887467);
                        DialogHelper.showTwoButtonDialog(childFragmentManager, string, string2, false, null, null, new DispatchingAction(4, videoFormatFragment3, videoResolution), new DispatchingThunk(videoFormatFragment3, 28), 304);
                        return;
                    }
                    // Keeps the current frame rate and applies the new resolution under the tag
                    // string "reslution".
                    videoFormatFragment3.applyVideoFormat(videoResolution, videoFormatFragment3.selectedFps, "reslution", videoResolution.getValue());
                    return;
                }
                // put the previous resolution back without triggering this listener
                HomeFragmentMoreVideoFromatBinding binding = (HomeFragmentMoreVideoFromatBinding) videoFormatFragment3.binding;
                // Each of the three steps reads the binding again and is skipped when it is null.
                // Reattaching uses the fragment's resolutionCheckListener, not this instance.
                if (binding != null) {
                    binding.group1.setOnCheckedChangeListener(null);
                }
                HomeFragmentMoreVideoFromatBinding binding2 = (HomeFragmentMoreVideoFromatBinding) videoFormatFragment3.binding;
                if (binding2 != null) {
                    binding2.group1.check(videoFormatFragment3.selectedResolution.getResourceId());
                }
                HomeFragmentMoreVideoFromatBinding binding3 = (HomeFragmentMoreVideoFromatBinding) videoFormatFragment3.binding;
                if (binding3 != null) {
                    binding3.group1.setOnCheckedChangeListener(videoFormatFragment3.resolutionCheckListener);
                }
                return;
        }
    }
}
