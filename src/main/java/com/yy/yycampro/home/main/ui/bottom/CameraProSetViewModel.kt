/*
 * Keeps the pro camera panel's EV, ISO, white balance and zoom settings in state flows, applies
 * each change to the camera service and stores it in shared preferences so the next start restores
 * it. The init block restores cached capabilities, then starts one collector per flow plus two
 * channel readers; each collector skips a value equal to the one it last applied. While the panel
 * is visible and the app is in front, a timer sends ticks on the exposure channel, and each tick
 * reads ISO and white balance back from the camera and refreshes the slider percents. When the
 * camera reports no temperature, white balance is estimated from per-camera anchors and
 * interpolated in mired; an anchor is a neutral point recorded while a preset was active.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import com.yy.yycampro.camera.api.CameraAutoWhiteBalanceState
import com.yy.yycampro.camera.api.CameraAwbPreset
import com.yy.yycampro.camera.api.CameraTemperatureSource
import com.yy.yycampro.home.impl.thunder.IThunderApi
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.CoroutineScopes
import unnamed.EvVersion
import unnamed.IsoObservation
import unnamed.MonotonicSeries
import unnamed.WbAnchor
import unnamed.WbState
import unnamed.ZoomValue

class CameraProSetViewModel(application: Application) : ViewModel() {
    companion object {
        private const val TAG = "CameraProSetViewModel"
        private const val KEY_ISO_NAME = "ISO_NAME"
        private const val KEY_ISO_VALUE = "ISO_VALUE"
        private const val KEY_WB_NAME = "WB_NAME"
        private const val KEY_WB_VALUE = "WB_VALUE"
        private const val KEY_EV_VALUE = "EV_VALUE"
        private const val KEY_ZOOM_VALUE = "ZOOM_VALUE"
        private const val KEY_ISO_RANGE_MIN = "ISO_RANGE_MIN"
        private const val KEY_ISO_RANGE_MAX = "ISO_RANGE_MAX"
        private const val KEY_ZOOM_MAX = "ZOOM_MAX"
        private const val KEY_ISO_SUPPORTED = "ISO_SUPPORTED"
        private const val KEY_ZOOM_SUPPORTED = "ZOOM_SUPPORTED"
        private const val KEY_WB_ANCHORS_PREFIX = "WB_ANCHORS_"
        /**
         * Fallbacks for when nothing has been stored yet. DEFAULT_WB is also the lower end of the
         * 3000..9000 K slider range used until the anchors give a continuous range.
         */
        private const val DEFAULT_EV = 0.5f
        private const val DEFAULT_ISO = 0.0f
        private const val DEFAULT_WB = 3000f

        /** Maps [value] linearly into 0..100 over [min]..[max]; 0 when the range is empty. */
        @JvmStatic
        fun toPercent(value: Float, min: Float, max: Float): Int {
            // Example: a value of 5000 over 3000..9000 gives (2000 / 6000) * 100 = 33.3, truncated
            // to 33. Values outside the range clamp to 0 or 100.
            if (max <= min) {
                return 0
            }
            return ((value.coerceIn(min, max) - min) / (max - min) * 100f).toInt()
        }
    }

    /**
     * Private preference file named after TAG; it holds the applied settings, the cached
     * capabilities and the white balance anchors for each camera.
     */
    internal val cameraPrefs: SharedPreferences =
        application.getSharedPreferences(TAG, Context.MODE_PRIVATE)

    /**
     * May be null. Every camera call goes through ?., so without the service each apply does
     * nothing and readings fall back to their defaults.
     */
    internal val thunderApi: IThunderApi? = AxisCenter.getService(IThunderApi::class.java)

    /**
     * Each ...Copy property exposes the same mutable flow, so outside code can both read and set
     * the value that the loops below collect.
     */
    private val stateFlow = MutableStateFlow(State.MAIN)
    val stateFlowCopy = stateFlow

    private val evFlow = MutableStateFlow(loadEvState())
    val evFlowCopy = evFlow

    private val isoFlow = MutableStateFlow(loadIsoState())
    val isoFlowCopy = isoFlow

    private val wbFlow = MutableStateFlow(loadWbState())
    val wbFlowCopy = wbFlow

    private val zoomFlow = MutableStateFlow(loadZoomState())
    val zoomFlowCopy = zoomFlow

    /**
     * Carries the white balance slider percent. It is built before continuousWbRange is assigned,
     * so the first value uses the 3000..9000 K fallback.
     */
    private val isoObservationFlow =
        MutableStateFlow(IsoObservation(percent = kelvinToPercent(loadWbState().effectiveKelvin)))
    val isoObservationFlowCopy = isoObservationFlow

    /**
     * ISO slider percent for the stored ISO over the stored range. A range that was never stored
     * stays 0..0, which toPercent turns into 0.
     */
    private val isoRangeFlow =
        MutableStateFlow(
            IsoObservation(
                percent = toPercent(
                    loadIsoState().isoValue,
                    cameraPrefs.getFloat(KEY_ISO_RANGE_MIN, 0f),
                    cameraPrefs.getFloat(KEY_ISO_RANGE_MAX, 0f)
                )
            )
        )
    val isoRangeFlowCopy = isoRangeFlow

    /**
     * Conflated channels: unread signals collapse into one, so a slow reader handles at most one
     * pending tick or preview start instead of a backlog.
     */
    val previewChannel = Channel<Any>(Channel.CONFLATED)
    val exposureChannel = Channel<Any>(Channel.CONFLATED)

    internal var initialized = true
    /**
     * The capability fields are written by refreshCameraCapabilities from the preview reader and
     * read from other coroutines. isoRange stays [0, 0] until a range with max > min is known.
     */
    @Volatile
    internal var isoRange = floatArrayOf(0f, 0f)
    @Volatile
    internal var maxZoom = 1f
    @Volatile
    internal var awbPresets: List<CameraAwbPreset> = emptyList()
    @Volatile
    internal var isoSupported: Boolean = false
    @Volatile
    internal var zoomSupported: Boolean = false
    @Volatile
    internal var continuousWbRange: ClosedFloatingPointRange<Float>? = null
    @Volatile
    internal var lastAwbCamera: String? = null

    /**
     * Caches the parsed anchors of a single camera. Any anchor write clears it.
     */
    @Volatile
    private var cachedAnchorPair: Pair<String, MonotonicSeries>? = null

    /**
     * Last values applied to the camera. Null means nothing has been applied yet, so the next flow
     * value is applied even if it has not changed; resetCameraProperties clears these markers to
     * force a reapply.
     */
    internal var zoomState: ZoomValue? = null
    internal var appliedWbState: WbState? = null
    internal var isoState: IsoSetting? = null
    internal var evState: EvVersion? = null
    /**
     * The running tick timer, started and stopped only through the synchronized start and stop
     * methods.
     */
    internal var slideUpdateJob: Job? = null
    internal var secondaryJob: Job? = null
    internal var panelVisible: Boolean = false

    init {
        val isoRangeMin = cameraPrefs.getFloat(KEY_ISO_RANGE_MIN, 0f)
        val isoRangeMax = cameraPrefs.getFloat(KEY_ISO_RANGE_MAX, 0f)
        // Only a stored range with max above min replaces the [0, 0] default.
        if (isoRangeMax > isoRangeMin) {
            isoRange = floatArrayOf(isoRangeMin, isoRangeMax)
        }
        isoSupported = cameraPrefs.getBoolean(KEY_ISO_SUPPORTED, false)
        zoomSupported = cameraPrefs.getBoolean(KEY_ZOOM_SUPPORTED, false)
        maxZoom = cameraPrefs.getFloat(KEY_ZOOM_MAX, 1f)

        // The loops are launched in CoroutineScopes.defaultScope. Because the last-applied markers
        // are still null, the four setting loops begin by applying the value restored from
        // preferences.
        CoroutineScopes.defaultScope.launch { loopEv() }
        CoroutineScopes.defaultScope.launch { loopIso() }
        CoroutineScopes.defaultScope.launch { loopWb() }
        CoroutineScopes.defaultScope.launch { loopZoom() }
        CoroutineScopes.defaultScope.launch { loopRange() }
        CoroutineScopes.defaultScope.launch { loopObservation() }
        CoroutineScopes.defaultScope.launch { loopPreview() }

        // Both listeners receive this ViewModel and are registered only when the service exists.
        thunderApi?.addCameraEventHandler(CameraEventListener(this))
        thunderApi?.addPreviewListener(PreviewControlListener(this))
    }

    /**
     * Turns a camera's stored anchors into WbAnchor values of red over green and blue over green,
     * then drops ambiguous chroma duplicates.
     */
    internal fun getAnchorSet(camera: String): MonotonicSeries {
        // A cache hit needs the same camera id; any other camera replaces the single cached entry.
        cachedAnchorPair?.takeIf { it.first == camera }?.let { return it.second }
        val anchors = readWbAnchors(camera)
            .mapNotNull { (k, v) ->
                if (v.size < 3 || k.isFinite().not() || k <= 0f) return@mapNotNull null
                val g = v[1]
                if (g.isFinite().not() || g <= 0f) return@mapNotNull null
                val r = v[0] / g
                val b = v[2] / g
                if (r.isFinite().not() || b.isFinite().not()) return@mapNotNull null
                WbAnchor(k, r, b)
            }
            .groupBy(keySelector = { "${(it.redRatio * 1000f).toInt()}:${(it.blueRatio * 1000f).toInt()}" })
            // Anchors sharing the same chroma but disagreeing on kelvin are ambiguous and dropped
            .values.mapNotNull { chromaGroup ->
                if (chromaGroup.map { it.kelvin }.distinct().size > 1) null else chromaGroup.first()
            }
            .let(::MonotonicSeries)
        cachedAnchorPair = camera to anchors
        return anchors
    }

    /**
     * Reads EV from preferences (0.5 when none is stored) and gives it a fresh millisecond
     * version.
     */
    fun loadEvState(): EvVersion {
        val value = cameraPrefs.getFloat(KEY_EV_VALUE, DEFAULT_EV)
        return EvVersion(evValue = value, evVersion = System.currentTimeMillis())
    }

    fun loadIsoState(): IsoSetting {
        val isoValue = cameraPrefs.getFloat(KEY_ISO_VALUE, DEFAULT_ISO)
        // Any stored ordinal other than AUTO's maps to CUSTOM.
        val isoName = cameraPrefs.getInt(KEY_ISO_NAME, ISOName.AUTO.ordinal).let {
            KLog.d(TAG, "getISOValue: $isoValue, $it")
            if (it == ISOName.AUTO.ordinal) {
                IsoSetting(isoName = ISOName.AUTO, isoValue = isoValue, version = System.currentTimeMillis())
            } else {
                IsoSetting(isoName = ISOName.CUSTOM, isoValue = isoValue, version = System.currentTimeMillis())
            }
        }
        return isoName
    }

    /**
     * Uses the same mode rule as loadIsoState, but the value is the ISO the camera currently
     * reports, or 0 without the service. loopObservation uses it while ISO is automatic.
     */
    fun loadIsoFromSdk(): IsoSetting {
        val isoValue = thunderApi?.cameraExposureISO ?: DEFAULT_ISO
        KLog.d(TAG, "getISOValue from sdk: $isoValue")
        val isoName = cameraPrefs.getInt(KEY_ISO_NAME, ISOName.AUTO.ordinal).let {
            KLog.d(TAG, "getISOValue: $isoValue, $it")
            if (it == ISOName.AUTO.ordinal) {
                IsoSetting(isoName = ISOName.AUTO, isoValue = isoValue, version = System.currentTimeMillis())
            } else {
                IsoSetting(isoName = ISOName.CUSTOM, isoValue = isoValue, version = System.currentTimeMillis())
            }
        }
        return isoName
    }

    fun loadWbState(): WbState {
        // A stored kelvin rejected by validKelvin falls back to 3000 K.
        val value = cameraPrefs.getFloat(KEY_WB_VALUE, DEFAULT_WB).validKelvin() ?: DEFAULT_WB
        val wbName = cameraPrefs.getInt(KEY_WB_NAME, WBName.AUTO.ordinal).let {
            KLog.d(TAG, "getWBValue: $value, $it")
            // Preset modes use fixed kelvins and ignore the stored value. Only AUTO and CUSTOM
            // keep the stored value, and an unknown ordinal becomes CUSTOM.
            when (it) {
                WBName.AUTO.ordinal -> WbState(wbName = WBName.AUTO, kelvin = value)
                WBName.DAYLIGHT.ordinal -> {
                    WbState(wbName = WBName.DAYLIGHT, kelvin = 5600f)
                }

                WBName.DARK.ordinal -> WbState(wbName = WBName.DARK, kelvin = 6000f)
                WBName.TUNGSTEN.ordinal -> {
                    WbState(wbName = WBName.TUNGSTEN, kelvin = 3200f)
                }

                WBName.FLUORESCENT.ordinal -> {
                    WbState(wbName = WBName.FLUORESCENT, kelvin = 4000f)
                }

                else -> WbState(wbName = WBName.CUSTOM, kelvin = value)
            }
        }
        return wbName
    }

    /**
     * Without a continuous range, the percent is linear in kelvin over 3000..9000.
     */
    fun kelvinToPercent(kelvin: Float): Int {
        val range = continuousWbRange
        if (range == null) {
            return toPercent(kelvin, DEFAULT_WB, DEFAULT_WB * 3)
        }
        // The slider is linear in mired (1e6 / kelvin), not in kelvin
        val mi = 1_000_000f / range.start
        // Example: a range of 2800..6500 K gives mi 357.1 and span 153.8 - 357.1 = -203.3. Then
        // 4000 K is 250 mired, and (250 - 357.1) / -203.3 * 100 = 52.7, rounded to 53. A range
        // with equal ends gives a span of 0 and a percent of 0.
        val span = 1_000_000f / range.endInclusive - mi
        if (span == 0f || span.isFinite().not()) return 0
        val safeKelvin = kelvin.coerceIn(range.start, range.endInclusive)
        if (safeKelvin <= 0f || safeKelvin.isFinite().not()) return 0
        return ((1_000_000f / safeKelvin - mi) / span * 100f)
            .roundToInt()
            .coerceIn(0, 100)
    }

    /**
     * First records an anchor if a preset is active. Then it reports a temperature: the camera's
     * own observation when there is one, otherwise an estimate from the anchors, attached to the
     * current state through withObservation.
     */
    fun getWbValueFromNative(): WbState {
        val currentState = wbFlowCopy.value
        val api = thunderApi
        val baseline = api?.cameraAwbBaseline

        val matchingPreset = currentState.preset
        if (matchingPreset != null && baseline != null) {
            val camera2Ab = baseline.sensorNeutralColorPoint?.map { it.toFloat() }
            // The neutral point is used only when the camera really is in the preset's AWB mode
            // and the baseline reports itself usable.
            if (
                camera2Ab != null
                && baseline.awbMode == matchingPreset.camera2Mode
                && baseline.isUsable()
            ) {
                // Record the neutral point measured under a preset as an anchor for its reference kelvin
                val sceneAwb = baseline.cameraId
                val kelvin = matchingPreset.referenceKelvin
                val oldAnchors = readWbAnchors(sceneAwb)
                // Replaces any earlier anchor for the same reference kelvin, so each preset keeps
                // its latest measurement.
                val newAnchors = (oldAnchors
                    .filter {
                        it.first != kelvin
                    } + (kelvin to camera2Ab))
                // Writes only when the list changed, so an unchanged reading on every tick does
                // not rewrite preferences.
                if (newAnchors != oldAnchors) {
                    // Each entry is stored as "kelvin,r,g,b", with kelvin truncated to whole
                    // degrees, and entries are joined by ';'. readWbAnchors parses this format
                    // back.
                    cameraPrefs.edit { putString("$KEY_WB_ANCHORS_PREFIX$sceneAwb", newAnchors.joinToString(";") { (k, v) -> "${k.toInt()},${v[0]},${v[1]},${v[2]}" }) }
                    // The cache is cleared before updateWbRange so that the range is rebuilt from
                    // the new anchors.
                    cachedAnchorPair = null
                    updateWbRange(sceneAwb)
                    KLog.i(TAG, "record WB anchor: camera=$sceneAwb preset=$matchingPreset kelvin=${kelvin.toInt()}K neutral=$camera2Ab total=${newAnchors.size}")
                }
            }
        }

        val temperatureObservation = api?.cameraTemperatureObservation
        val derivedKelvin = run {
            // Estimation runs only in AUTO mode and only when the camera gives no temperature of
            // its own.
            if (
                temperatureObservation != null
                || currentState.wbName != WBName.AUTO
                || baseline == null
            ) {
                return@run null
            }

            val camera2Ab = baseline.sensorNeutralColorPoint?.map { it.toFloat() }
            // Requires a neutral point and an AWB state of converged or locked, so readings taken
            // while AWB is still moving are not used.
            if (
                camera2Ab == null
                || baseline.awbState.let {
                    it != CameraAutoWhiteBalanceState.CONVERGED
                    && it != CameraAutoWhiteBalanceState.LOCKED
                }
            ) {
                return@run null
            }

            val series = getAnchorSet(baseline.cameraId)
            // Interpolation needs a series flagged monotonic and all three gain components.
            if (series.monotonic.not() || camera2Ab.size < 3) {
                return@run null
            }

            fun kelvinFromGain(rOverG: Float, bOverG: Float): Float? {
                if (rOverG.isFinite().not() || bOverG.isFinite().not()) return null

                // Brackets bOverG between the last anchor at or below it and the first anchor at
                // or above it, which assumes sortedPoints ascend in blue ratio. A blue ratio
                // outside all anchors yields null, so the curve is never extrapolated.
                val lowerAnchor = series.sortedPoints.findLast {
                    it.blueRatio <= bOverG
                } ?: return null
                val upperAnchor = series.sortedPoints.find {
                    it.blueRatio >= bOverG
                } ?: return null

                val blueGainRange = upperAnchor.blueRatio - lowerAnchor.blueRatio
                // An exact hit on one anchor makes both brackets the same point, so the range is
                // 0, the factor is 0 and that anchor's kelvin is returned.
                val interpolationFactor = if (blueGainRange <= 0f) {
                    0f
                } else {
                    (bOverG - lowerAnchor.blueRatio) / blueGainRange
                }

                // Reject the estimate when the red ratio does not fit the anchor curve
                val estimatedRedGain = lowerAnchor.redRatio + (upperAnchor.redRatio - lowerAnchor.redRatio) * interpolationFactor
                // Example: an estimated red of 0.50 against a measured 0.58 gives 0.08 / 0.58 =
                // 0.138, above the 0.12 tolerance, so the result is null. The 0.001 floor avoids
                // dividing by zero when both values are near 0.
                val redGainScale = max(
                    max(abs(estimatedRedGain), abs(rOverG)),
                    0.001f
                )
                if (abs(estimatedRedGain - rOverG) / redGainScale > 0.12f) {
                    return null
                }

                // Interpolates in mired. Anchors at 3200 K (312.5) and 5600 K (178.6) with a
                // factor of 0.5 give 245.5 mired, about 4073 K, rather than the 4400 K a kelvin
                // average would give.
                val miredLower = 1_000_000f / lowerAnchor.kelvin
                val miredUpper = 1_000_000f / upperAnchor.kelvin
                val estimatedMired = miredLower + (miredUpper - miredLower) * interpolationFactor
                if (estimatedMired <= 0f) return null

                return 1_000_000f / estimatedMired
            }

            // Takes ratios over green, the same way the stored anchors were normalized.
            val gainG = camera2Ab[1]
            if (gainG.isFinite().not() || gainG <= 0f) {
                return@run null
            }

            kelvinFromGain(camera2Ab[0] / gainG, camera2Ab[2] / gainG)
        }

        KLog.d(TAG, "getWbValueFromNative: observed=${temperatureObservation?.kelvin} source=${temperatureObservation?.source} anchored=$derivedKelvin mode=${currentState.wbName}")
        // A camera observation wins, with its source mapped. Otherwise the estimate, which may be
        // null, is tagged CALIBRATION.
        return if (temperatureObservation != null) {
            currentState.withObservation(temperatureObservation.kelvin, when (temperatureObservation.source) {
                CameraTemperatureSource.DEVICE -> WBObservationSource.DEVICE
                CameraTemperatureSource.CALIBRATION_ESTIMATE -> WBObservationSource.CALIBRATION
                else -> WBObservationSource.NONE
            })
        } else {
            currentState.withObservation(derivedKelvin, WBObservationSource.CALIBRATION)
        }
    }

    /**
     * Zoom defaults to 1 when none is stored.
     */
    fun loadZoomState(): ZoomValue {
        val value = cameraPrefs.getFloat(KEY_ZOOM_VALUE, 1f)
        KLog.d(TAG, "getZoomValue: $value")
        return ZoomValue(zoomValue = value, version = System.currentTimeMillis())
    }

    /**
     * Makes all four settings apply again from preferences. Nothing happens while the camera is
     * switching.
     */
    fun resetCameraProperties() {
        val api = thunderApi
        if (api?.isCameraSwitching() == true) {
            KLog.i(TAG, "oneKeySetCameraProperties skipped: camera is switching")
            return
        }
        KLog.i(TAG, "oneKeySetCameraProperties: ${api?.isCameraOpen()}")
        // With the last-applied markers cleared, each loop applies the next value it receives even
        // if that value equals the previous one.
        zoomState = null
        appliedWbState = null
        isoState = null
        evState = null
        val zoomValue = loadZoomState()
        val currentWbState = loadWbState()
        val currentIsoState = loadIsoState()
        val currentEvState = loadEvState()
        val zoomState = ZoomValue(zoomValue = zoomValue.zoomValue)
        zoomFlowCopy.tryEmit(zoomState)
        KLog.i(TAG, "oneKeySetCameraProperties reset WB observation, mode=${currentWbState.wbName}")
        // White balance is rebuilt from mode and kelvin only, leaving out any observation held by
        // the current state.
        val wbState = WbState(wbName = currentWbState.wbName, kelvin = currentWbState.kelvin)
        wbFlowCopy.tryEmit(wbState)
        val isoState = IsoSetting(isoName = currentIsoState.isoName, isoValue = currentIsoState.isoValue)
        isoFlowCopy.tryEmit(isoState)
        val evState = EvVersion(evValue = currentEvState.evValue)
        evFlowCopy.tryEmit(evState)
    }

    /**
     * Parses "kelvin,r,g,b" entries separated by ';'. Malformed entries and non-positive kelvins
     * are skipped instead of failing the whole list; gains are checked later, in getAnchorSet.
     */
    fun readWbAnchors(camera: String): List<Pair<Float, List<Float>>> {
        val json = cameraPrefs.getString("$KEY_WB_ANCHORS_PREFIX$camera", null)
        if (json.isNullOrBlank()) return emptyList()
        return json.split(';').mapNotNull {
            val fields = it.split(',')
            if (fields.size != 4) return@mapNotNull null
            val kelvin = fields[0].toFloatOrNull() ?: return@mapNotNull null
            val r = fields[1].toFloatOrNull() ?: return@mapNotNull null
            val g = fields[2].toFloatOrNull() ?: return@mapNotNull null
            val b = fields[3].toFloatOrNull() ?: return@mapNotNull null
            if (kelvin.isFinite().not() || kelvin <= 0f) return@mapNotNull null
            kelvin to listOf(r, g, b)
        }
    }

    internal fun refreshCameraCapabilities() {
        val api = thunderApi
        // ISO counts as supported when the reported ISO is non-negative. Without the service, the
        // -10000 fallback marks it unsupported.
        val supportIso = (api?.cameraExposureISO ?: -10000f) >= 0f
        val isoRange = api?.cameraExposureISORange
        val isZoomSupported = api?.isCameraZoomSupported() ?: false
        val maxZoom = api?.maxZoom ?: 1f
        val presets = api?.cameraAwbPresets ?: emptyList()
        // Computed before awbPresets is overwritten, so it is true only on the first refresh that
        // brings presets after an empty list.
        val presetsBecameKnown = awbPresets.isEmpty() && presets.isNotEmpty()
        awbPresets = presets
        // Recomputes the range for the camera in the current AWB baseline; a null camera clears
        // it.
        updateWbRange(api?.cameraAwbBaseline?.cameraId)
        supportIso.also { isoSupported = it }
        zoomSupported = isZoomSupported
        // An invalid zoom maximum or ISO range keeps the previously cached value.
        maxZoom.takeIf { it > 0f }?.also { this.maxZoom = it }
        isoRange?.takeIf { it.size >= 2 && it[1] > it[0] }?.also { this.isoRange = it }
        val debugIsoRange = this.isoRange.contentToString()
        KLog.d(
            TAG,
            "refreshCameraCapabilities: supportIso=$supportIso, isoRange=$debugIsoRange, zoomSupported=$isZoomSupported, maxZoom=$maxZoom"
        )
        // Uses the same conditions as the in-memory update, so the stored capabilities match what
        // init restores.
        cameraPrefs.edit {
            putBoolean(KEY_ISO_SUPPORTED, supportIso)
            putBoolean(KEY_ZOOM_SUPPORTED, isZoomSupported)
            if (maxZoom > 0) {
                putFloat(KEY_ZOOM_MAX, maxZoom)
            }
            if (isoRange != null && isoRange.size >= 2 && isoRange[1] > isoRange[0]) {
                putFloat(KEY_ISO_RANGE_MIN, isoRange[0])
                putFloat(KEY_ISO_RANGE_MAX, isoRange[1])
            }
        }
        // White balance applied before the presets were known is applied again. Clearing
        // appliedWbState and emitting a copy with a new timestamp lets the flow emit a changed
        // value and lets it pass setWhiteBalance's equality check.
        if (presetsBecameKnown) {
            KLog.i(TAG, "awb presets became known: $presets, re-apply current WB")
            appliedWbState = null
            wbFlowCopy.let {
                it.tryEmit(it.value.copy(timestamp = System.currentTimeMillis()))
            }
        }
    }

    /**
     * lastAwbCamera is recorded even when no range results.
     */
    internal fun updateWbRange(camera: String?) {
        lastAwbCamera = camera
        val previous = continuousWbRange
        // The continuous range runs from the first to the last anchor's kelvin, and only for a
        // monotonic anchor set. Otherwise it is null and kelvinToPercent uses its fallback.
        continuousWbRange = camera
            ?.let { getAnchorSet(it).takeIf { set -> set.monotonic } }
            ?.let { set -> set.sortedPoints.first().kelvin..set.sortedPoints.last().kelvin }
        if (previous != continuousWbRange) {
            KLog.i(TAG, "WB continuous range: camera=$camera range=$continuousWbRange (为空表示锚点不足两个互不相同的档位，滑杆退回预设档吸附)")
        }
    }

    // Each loop applies one setting to the camera when its flow changes and keeps it for the next
    // start; a value equal to the one last applied is skipped.
    private suspend fun loopEv(): Nothing = evFlow.collect { ev ->
        if (ev == evState) return@collect
        evState = ev
        cameraPrefs.edit { putFloat(KEY_EV_VALUE, ev.evValue) }
        KLog.i(TAG, "apply EV ${ev.evValue} ret=${thunderApi?.setCameraExposureCompensation(ev.evValue)}")
    }

    private suspend fun loopIso(): Nothing = isoFlow.collect { iso ->
        if (iso == isoState) return@collect
        isoState = iso
        cameraPrefs.edit {
            putInt(KEY_ISO_NAME, iso.isoName.ordinal)
            putFloat(KEY_ISO_VALUE, iso.isoValue)
        }
        // AUTO gives exposure back to the camera; CUSTOM fixes the sensitivity.
        val ret = if (iso.isoName == ISOName.AUTO) thunderApi?.setCameraExposureLocked(false)
        else thunderApi?.setCameraExposureISO(iso.isoValue)
        KLog.i(TAG, "apply ISO $iso ret=$ret")
    }

    private suspend fun loopWb(): Nothing = wbFlow.collect { wb -> setWhiteBalance(wb, ApplyOptions(force = false)) }

    private suspend fun loopZoom(): Nothing = zoomFlow.collect { zoom ->
        if (zoom == zoomState) return@collect
        zoomState = zoom
        cameraPrefs.edit { putFloat(KEY_ZOOM_VALUE, zoom.zoomValue) }
        KLog.i(TAG, "apply zoom ${zoom.zoomValue} ret=${thunderApi?.setZoom(zoom.zoomValue)}")
    }

    // The ISO slider position follows the applied ISO within the camera's range.
    private suspend fun loopRange(): Nothing = isoFlow.collect { iso ->
        isoRangeFlow.tryEmit(IsoObservation(percent = toPercent(iso.isoValue, isoRange[0], isoRange[1])))
    }

    // Each exposure tick re-reads what the camera reports while it chooses ISO and WB itself.
    private suspend fun loopObservation() {
        // Runs until the channel is closed or the coroutine is cancelled.
        for (tick in exposureChannel) {
            // The ISO reading is taken only in AUTO mode with ISO supported; with a custom ISO,
            // loopRange moves the slider instead.
            if (isoFlow.value.isoName == ISOName.AUTO && isoSupported) {
                val iso = loadIsoFromSdk().isoValue
                isoRangeFlow.tryEmit(IsoObservation(percent = toPercent(iso, isoRange[0], isoRange[1])))
            }
            val wb = getWbValueFromNative()
            // An identity check: the value is emitted whenever getWbValueFromNative returns a
            // different object, and loopWb then passes it to setWhiteBalance, which compares with
            // ==.
            if (wb !== wbFlow.value) wbFlow.tryEmit(wb)
            // The white balance slider percent is recomputed on every tick.
            isoObservationFlow.tryEmit(IsoObservation(percent = kelvinToPercent(wb.effectiveKelvin)))
        }
    }

    // A started preview may be another camera, so its capabilities are read again.
    private suspend fun loopPreview() {
        // Each start signal refreshes the capabilities; conflation turns several quick starts into
        // a single refresh.
        for (started in previewChannel) refreshCameraCapabilities()
    }

    // While the panel shows, asks for an exposure reading twice a second.
    private suspend fun slideUpdateLoop() {
        while (true) {
            // Sends a tick every 500 ms. The loop ends only when stopSlideUpdateLoop cancels the
            // job.
            exposureChannel.send(Unit)
            delay(500L)
        }
    }

    /** Applies wb to the camera: AUTO unlocks white balance, any other mode sets its kelvin. */
    fun setWhiteBalance(wb: WbState, options: ApplyOptions) {
        // force bypasses the check against the last applied state.
        if (!options.force && wb == appliedWbState) return
        appliedWbState = wb
        cameraPrefs.edit {
            putInt(KEY_WB_NAME, wb.wbName.ordinal)
            // effectiveKelvin is what gets stored, so a preset mode stores its fixed kelvin.
            putFloat(KEY_WB_VALUE, wb.effectiveKelvin)
        }
        val ret = if (wb.wbName == WBName.AUTO) thunderApi?.setCameraAWBLocked(false)
        else thunderApi?.setCameraTemperature(wb.effectiveKelvin)
        KLog.i(TAG, "apply WB ${wb.wbName} ${wb.effectiveKelvin} ret=$ret")
    }

    @Synchronized
    internal fun startSlideUpdateLoop() {
        // All three guards must pass. The method is synchronized with stopSlideUpdateLoop, so a
        // start and a stop running at the same time cannot leave two timers or a stale job.
        if (panelVisible.not()) {
            KLog.d(TAG, "startSlideUpdateLoop skipped, panel is not visible")
            return
        }
        if (ActivityTracker.isForeground().not()) {
            KLog.d(TAG, "startSlideUpdateLoop skipped, app is not in foreground")
            return
        }
        if (slideUpdateJob?.isActive == true) {
            KLog.d(TAG, "startSlideUpdateLoop skipped, job is active")
            return
        }
        KLog.d(TAG, "startSlideUpdateLoop")
        slideUpdateJob = CoroutineScopes.defaultScope.launch(block = { slideUpdateLoop() })
    }

    @Synchronized
    internal fun stopSlideUpdateLoop() {
        KLog.d(TAG, "stopSlideUpdateLoop, jobActive=${slideUpdateJob?.isActive}")
        // Cancelling while the loop waits in delay ends it.
        slideUpdateJob?.cancel()
        slideUpdateJob = null
    }

}
