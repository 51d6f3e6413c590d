/*
 * Routes touch events from several unrelated views through one OnTouchListener. The kind chosen at
 * construction picks the behaviour, and target is cast to the matching type. Kind 2 dismisses a
 * white-balance sheet and 4 clears beauty while held. Any other kind (the dialog builds 6) drives
 * press-to-record in the voice changer dialog. All state lives in the targets, so kind
 * and target must match or the cast fails.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.yy.yycampro.baselib.utils.ext.YYCamExtKt;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.beauty.IBeautyManager;
import com.yy.yycampro.home.main.beauty.ovomall.OvoBeautyMallFragment;
import com.yy.yycampro.home.main.beauty.ovomall.OvoBeautyMallViewModel;
import com.yy.yycampro.home.main.ui.bottom.CameraProWbSetFragment;
import com.yy.yycampro.home.main.voicechanger.VoiceChangerAuditionState;
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect;
import com.yy.yycampro.home.main.voicechanger.VoiceChangerManager;
import com.yy.yycampro.home.main.voicechanger.VoiceChangerUiState;
import com.yy.yycampro.home.main.voicechanger.ui.VoiceChangerDialog;

import kotlin.Unit;
import kotlinx.coroutines.flow.StateFlow;

import tv.athena.klog.api.KLog;

public final class TouchDispatcher implements View.OnTouchListener {
    /**
     * Selects the branch in onTouch; any value other than 2 and 4 falls to the voice changer
     * branch.
     */
    public final int kind;
    /**
     * Owner of the state each branch reads and writes; every branch casts it without checking, so
     * its runtime type must match kind.
     */
    public final Object target;

    public TouchDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Action codes compared below are the MotionEvent constants: 0 down, 1 up, 2 move, 3
        // cancel, 5 pointer down, 6 pointer up.
        switch (this.kind) {
            case 2:
                CameraProWbSetFragment wbFragment = (CameraProWbSetFragment) this.target;
                // Only touch-down is consumed; it dismisses the sheet allowing state loss, so this
                // still works after state is saved, while other actions pass through.
                if (event.getAction() != 0) {
                    return false;
                } else {
                    wbFragment.dismissAllowingStateLoss();
                }
                return true;
            case 4:
                OvoBeautyMallFragment mallFragment = (OvoBeautyMallFragment) this.target;
                // While the button is held, beauty is cleared with true on down and
                // clearBeauty(false) is called on up; each step does nothing when the view model
                // has no beauty manager.
                switch (event.getAction()) {
                    case 0:
                        String tag = mallFragment.getTAG();
                        KLog.i(tag, "beauty reset pressed (按下)");
                        OvoBeautyMallViewModel beautyViewModel = mallFragment.getBeautyViewModel();
                        KLog.i("OvoBeautyMallViewModel", "clearBeauty true");
                        IBeautyManager beautyManager = beautyViewModel.getBeautyManager();
                        if (beautyManager != null) {
                            beautyManager.clearBeauty(true);
                        }
                        return true;
                    case 1:
                        String releasedTag = mallFragment.getTAG();
                        KLog.i(releasedTag, "beauty reset released (松开)");
                        OvoBeautyMallViewModel releaseViewModel = mallFragment.getBeautyViewModel();
                        KLog.i("OvoBeautyMallViewModel", "clearBeauty false");
                        IBeautyManager releaseBeautyManager = releaseViewModel.getBeautyManager();
                        if (releaseBeautyManager != null) {
                            releaseBeautyManager.clearBeauty(false);
                        }
                        return true;
                    // Moves and other actions are not consumed, and cancel restores beauty like up.
                    case 2:
                    default:
                        return false;
                    case 3:
                        String cancelledTag = mallFragment.getTAG();
                        KLog.i(cancelledTag, "beauty reset cancelled (取消)");
                        IBeautyManager cancelBeautyManager = mallFragment.getBeautyViewModel().getBeautyManager();
                        if (cancelBeautyManager != null) {
                            cancelBeautyManager.clearBeauty(false);
                        }
                        return true;
                }
            default:
                VoiceChangerDialog voiceDialog = (VoiceChangerDialog) this.target;
                // A missing manager, flow or state, or an audition already RECORDED or PLAYING,
                // leaves the event unconsumed.
                VoiceChangerManager manager = voiceDialog.getViewModel().getVoiceChangerManager();
                if (manager != null) {
                    StateFlow stateFlow = manager.getUiState();
                    if (stateFlow == null) {
                        return false;
                    }
                    VoiceChangerUiState uiState = (VoiceChangerUiState) stateFlow.getValue();
                    if (uiState != null) {
                        VoiceChangerAuditionState audition = uiState.getAudition();
                        if (audition != VoiceChangerAuditionState.RECORDED) {
                            if (audition != VoiceChangerAuditionState.PLAYING) {
                                int actionMasked = event.getActionMasked();
                                if (actionMasked == 0) {
                                    // A down re-reads the manager; every blocked press is still
                                    // consumed, so the button gets no further handling.
                                    VoiceChangerManager pressManager = voiceDialog.getViewModel().getVoiceChangerManager();
                                    if (pressManager == null) {
                                        return true;
                                    }
                                    // The selected effect is looked up by id; with no effect
                                    // chosen, or with the microphone closed, a toast is shown
                                    // instead of recording.
                                    VoiceChangerEffect effect = VoiceChangerEffect.Companion.findById(uiState.getSelectedId());
                                    if (audition == VoiceChangerAuditionState.RECORDING) {
                                        return true;
                                    }
                                    if (effect.isNone()) {
                                        YYCamExtKt.showToast(2131888291);
                                        return true;
                                    }
                                    if (!voiceDialog.getMicOpen()) {
                                        YYCamExtKt.showToast(2131888281);
                                        String micTag = voiceDialog.getTAG();
                                        LogUtil.log("onRecordPressStart blocked: mic closed, effect=", effect.getId(), micTag);
                                        return true;
                                    }
                                    FragmentActivity activity = voiceDialog.getActivity();
                                    HomeActivity homeActivity = activity instanceof HomeActivity ? (HomeActivity) activity : null;
                                    if (homeActivity == null) {
                                        return true;
                                    }
                                    // dismissing is set before the permission check, and the
                                    // effect and manager go into the callback passed to
                                    // checkAudioPermissions.
                                    voiceDialog.setDismissing(true);
                                    homeActivity.checkAudioPermissions("voiceChanger", granted -> { new DispatchLambda(voiceDialog, 17, effect, pressManager).invoke(granted); return Unit.INSTANCE; });
                                    return true;
                                }
                                // Up and cancel both clear dismissing. They stop the recording only
                                // when the manager's state reports RECORDING.
                                if (actionMasked == 1 || actionMasked == 3) {
                                    voiceDialog.setDismissing(false);
                                    VoiceChangerManager releaseManager = voiceDialog.getViewModel().getVoiceChangerManager();
                                    if (releaseManager == null) {
                                        return true;
                                    }
                                    if (releaseManager.getUiState().getValue().getAudition() != VoiceChangerAuditionState.RECORDING) {
                                        return true;
                                    }
                                    String releaseTag = voiceDialog.getTAG();
                                    KLog.i(releaseTag, "onRecordPressEnd: stop record");
                                    releaseManager.stopRecord();
                                    return true;
                                }
                            }
                        }
                    }
                }
                // Reached for moves and other actions in the voice branch, which are left
                // unconsumed.
                return false;
        }
    }
}
