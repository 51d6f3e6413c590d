/*
 * The beauty service's shared state as the components see it (the manager's store): the kit and
 * its data, config, providers and host apis, the tips, statistics and camera helpers, and the
 * flows and calls that carry panel, sticker and data-ready state. CommonService implements it.
 * Declared in Java so callers may read each getter as a property too.
 */
package unnamed;

import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.json.JSONObject;

import tv.athena.live.beauty.bean.ModifyType;
import tv.athena.live.beauty.component.common.init.EffectConfigCheck;
import tv.athena.live.beauty.core.LiveBeautyKit;
import tv.athena.live.beauty.core.LiveBeautyKitCommonDataService;
import tv.athena.live.beauty.core.api.IImageLoadProvider;
import tv.athena.live.beauty.core.api.ILiveBeautyConfig;
import tv.athena.live.beauty.core.api.IStatisticsReportProvider;
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState;
import tv.athena.live.beauty.core.data.CoreDataImpl;
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi;
import tv.athena.live.beauty.innovation.adapter.api.IScreenTextApi;
import tv.athena.live.beauty.innovation.adapter.api.ISmartBookApi;
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi;
import tv.athena.live.beauty.ui.business.effect.effecttips.EffectBubbleTipsManage;
import tv.athena.live.videoeffect.api.IVideoEffectService;

/**
 * Hands the components one entry point into the beauty service: each getter returns a service,
 * helper or flow, and every flow it returns is the mutable kind, so a caller can both collect a
 * state and change it for the other panels. The void calls (data ready, effect selected, config
 * apply, mirroring, panel show, release) carry changes back into the implementation.
 */
public interface BeautyEngineApi {
    LiveBeautyKitCommonDataService getBeautyPanelState();

    BeautyRuntimeInfo getPreviewState();

    ISmartBookApi getSmartBookApi();

    FlowHolder getBeautyRepository();

    LiveBeautyKit getBeautyCore();

    MutableSharedFlow<Object> getRefreshEventFlow();

    /**
     * Returns the effect tips repository, not the beauty kit; getBeautyCore is the one that gives
     * the kit.
     */
    EffectTipsRepository getBeautyEngine();

    IImageLoadProvider getImageLoadProvider();

    CoreDataImpl getCoreData();

    IScreenTextApi getScreenTextApi();

    MutableStateFlow<Boolean> getBeautyProgressFlow();

    ILiveBeautyConfig getLiveBeautyConfig();

    IBeautyOvoApi getBeautyOvoApi();

    /**
     * Returns the camera service, whatever the getter's name suggests.
     */
    CameraService getEffectDataSource();

    EffectConfigCheck getInitManager();

    EffectBubbleTipsManage getEffectTipsController();

    MutableStateFlow<Object> getErrorStateFlow();

    MutableStateFlow<Boolean> getLoadingStateFlow();

    MutableStateFlow<Object> getOrientationFlow();

    MutableSharedFlow<Object> getCommandFlow();

    tv.athena.live.beauty.ui.bridge.CommonSingleService getCameraController();

    IStatisticsReportProvider getStatisticsReportProvider();

    ServerEffectListener getTrackingHelper();

    MutableSharedFlow<Object> getHintFlow();

    MutableStateFlow<Object> getStatusFlow();

    MutableStateFlow<Object> getLastOperatorStatusFlow();

    MutableStateFlow<Boolean> getEffectStatusFlow();

    MutableStateFlow<Boolean> getRecordingFlow();

    MutableStateFlow<Boolean> getMakeupStateFlow();

    IYLKCameraApi getYlkCameraApi();

    boolean isBeautyDataOfflineMode();

    MutableSharedFlow<Object> getSharedEventFlow();

    MutableStateFlow<Boolean> getEffectSelectionFlow();

    String exportUserConfig();

    /**
     * Returns the statistics reporter, while onEffectSelected carries the selection itself.
     */
    BeautyStatisticsReporter getEffectSelector();

    MutableStateFlow<EffectConfigStatus> getEffectConfigStatus();

    BeautyResourceAdapter getResourceAdapter();

    /**
     * Returns the live status holder: on-air state, orientation, mic link lock, held effects and
     * the debug switches, all as flows the panels read.
     */
    BeautyDataHolder getTimerHelper();

    /**
     * Several data types share one getType code, so an implementation must tell them apart by the
     * objects or their names. For example, GestureEffect and StickEffect both give 0, and only the
     * objects show which data became ready.
     */
    void onBeautyDataReady(BeautyDataType dataType, BeautyDataReadyState state);

    void onEffectSelected(BeautyDataType dataType);

    /**
     * Both this and getMakeupManager return a DragAreaInfo; whether they give the same object
     * depends on the implementation.
     */
    DragAreaInfo getMakeupController();

    MutableSharedFlow<Object> getSettingsFlow();

    StickerPosition getFilterOption();

    void applyBeautyConfig(ComponentManager param, boolean isReloadIfNecessaryDataUnready);

    StateFlowSource getStickerManager();

    DragAreaInfo getMakeupManager();

    void setMirrored(boolean param);

    JSONObject getUserConfigJson();

    IVideoEffectService getVideoEffectService();

    void setFilterOption(StickerPosition param);

    void applyModifyType(ModifyType type);

    void release();

    tv.athena.live.beauty.component.common.userconfig.UserConfigServiceImpl userConfigHolder();

    MutableStateFlow<Boolean> dialogShowFlow();

    /**
     * Unlike the dialog and details flows, this is a shared flow of PanelShowState, so it keeps no
     * current value for a late collector unless it replays.
     */
    MutableSharedFlow<PanelShowState> panelShowFlow();

    MutableStateFlow<Boolean> panelDetailsShowFlow();

    void updatePanelShow(boolean isShow);

    /** The video effect service's face identification (the intelligent shape calculation turns it on and off). */
    tv.athena.live.beauty.component.common.faceindentifier.FaceIdentifierRepository getFaceDetector();
}
