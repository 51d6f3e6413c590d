/*
 * Saves the green-screen matting user settings into a shared user-config JSON and restores them
 * from it. Each save method reads current state from the matting view model's repositories and
 * writes one keyed object: "kChromakey" for segment parameters, "kChromaWraping" for background
 * parameters, and "commonGreenConfig" for the switch, background and key colour. The parse side
 * runs on the IO dispatcher. It rebuilds parameter maps from those same keys and hands them to
 * background tasks launched in the given scope. Saving and parsing both do nothing useful unless
 * the green-matting repository flow already holds a value.
 */
package tv.athena.live.beauty.component.matting.userconfig

import java.util.Objects

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.data.ColorOptType
import tv.athena.live.beauty.component.matting.data.GreenMattingParam
import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.ui.matting.model.MattingResType

import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.GreenMattingHistoryInfo
import unnamed.GreenMattingParamHolder
import unnamed.getSafeFaceDelValue

class MattingUserConfigHandler(
    private val fileHelper: BeautyManager,
    private val scope: CoroutineScope,
    private val component: MattingComponentViewModel,
) {
    /**
     * This is nullable, and every save writes through it with a safe call, so when the cache has
     * no config JSON the saves are built and logged but never stored.
     */
    fun getUserConfigJson() = fileHelper.store.getUserConfigJson()

    /**
     *  加载用户配置
     */

    suspend fun parseUserConfig() {
        // Passes this handler to the task so it can reach the component and the JSON cache while
        // running off the main thread.
        withContext(Dispatchers.IO) {
            parseUserConfigTask(this@MattingUserConfigHandler)
        }
    }

    @Throws(JSONException::class)
    fun saveCommonGreenConfig() {
        // If either the repository or its switch-info flow is null, nothing is written and any
        // earlier "commonGreenConfig" stays as it was.
        component.greenMattingRepoFlowAlias.value?.let { mGreenMattingRepo ->
            mGreenMattingRepo.switchInfoFlow.let { switchInfoFlow ->
                val switchInfo = switchInfoFlow.value
                // A missing switch info counts as off, so the saved switch is false.
                val isOpenGreenMatting = switchInfo?.open ?: false
                val commonGreenMattingJsonObject = JSONObject()
                commonGreenMattingJsonObject.put("lastGreenMattingSwitch", isOpenGreenMatting)
                // A background id is only recorded while matting is on, so an off switch saves
                // just the switch and the colour mode.
                if (isOpenGreenMatting) {
                    component.mattingRepositoryFlow.value?.let { mattingRepo ->
                        val curMattingBgRes = mattingRepo.curMattingBgRes.value
                        curMattingBgRes?.let { bgRes ->
                            val resType = bgRes.resType
                            // Only image and video backgrounds carry an effect id worth keeping. A
                            // default green-matting background is skipped, so no
                            // "lastGreenMattingBgResId" key is written for it.
                            if (resType == MattingResType.IMAGE_RES || resType == MattingResType.VIDEO_RES) {
                                if (bgRes.isDefaultGreenMattingBgRes == true) {
                                    BeautyLog.logInfo(TAG, "[saveCommonGreenConfig] is default,ignore curMattingBgRes:" + bgRes)
                                } else {
                                    commonGreenMattingJsonObject.put("lastGreenMattingBgResId", bgRes.effectId)
                                }
                            }
                        }
                    }
                }
                // Stores the colour mode as its integer type, which parseCommonGreenConfig maps
                // back to a ColorOptType.
                mGreenMattingRepo.colorOptTypeFlow.value?.let { colorOptType ->
                    commonGreenMattingJsonObject.put("keyColorMode", colorOptType.type)
                }
                BeautyLog.logInfo(TAG, "[saveCommonGreenConfig] commonGreenMattingJson:" + commonGreenMattingJsonObject)
                // The new object replaces the whole previous "commonGreenConfig" entry; it is not
                // merged with it.
                getUserConfigJson()?.put("commonGreenConfig", commonGreenMattingJsonObject)
            }
        }
    }

    @Throws(JSONException::class)
    fun saveChromaWrapingParams() {
        // The object is created before the null checks, so a missing repository or parameter set
        // stores an empty "kChromaWraping" object over the old one.
        val paramsJSONObject = JSONObject()
        component.greenMattingRepoFlowAlias.value?.let { mGreenMattingRepo ->
            mGreenMattingRepo.usingParamsFlow.value?.let { usingParams ->
                val bgParams = usingParams.bgParams
                bgParams?.value?.let { mChromaWrapingParamsMap ->
                    for ((paramKey, param) in mChromaWrapingParamsMap) {
                        // Each background parameter is saved as key to current value, which
                        // parseGreenMattingParams reads back with optString and tags as BG.
                        paramsJSONObject.put(paramKey, param.curValue)
                    }
                }
            }
        }
        BeautyLog.logInfo(TAG, "[savekChromaWrapingParams] kChromaWrapingJSONObject:$paramsJSONObject")
        getUserConfigJson()?.put("kChromaWraping", paramsJSONObject)
    }

    @Throws(JSONException::class)
    fun saveChromakeyParams() {
        // Mirrors saveChromaWrapingParams, but uses the segment parameters and the "kChromakey"
        // key, which parse tags as SEGMENT.
        val resultJsonObject = JSONObject()
        component.greenMattingRepoFlowAlias.value?.let { mGreenMattingRepo ->
            mGreenMattingRepo.usingParamsFlow.value?.let { usingParams ->
                val segmentParams = usingParams.segmentParams
                segmentParams?.value?.let { mChromakeyParamsMap ->
                    for ((paramKey, param) in mChromakeyParamsMap) {
                        resultJsonObject.put(paramKey, param.curValue)
                    }
                }
            }
        }
        BeautyLog.logInfo(TAG, "[savekChromakeyParams] kChromakeyJsonObject:$resultJsonObject")
        getUserConfigJson()?.put("kChromakey", resultJsonObject)
    }

    fun updateSaveGreenMattingConfig() {
        BeautyLog.logInfo(TAG, "[updateComponentUserConfig]")
        // The saves run in sequence, so an exception in one skips the later ones while keeping
        // what earlier ones already wrote. The error is logged and not rethrown.
        try {
            BeautyLog.logInfo(TAG, "[updateSaveGreenMattingConfig]")
            saveChromakeyParams()
            saveChromaWrapingParams()
            saveCommonGreenConfig()
        } catch (e: Exception) {
            BeautyLog.logErrorWithThrowable(TAG, "updateSaveGreenMattingConfig error", e)
        }
    }


    /**
     * Either JSON may be null; a null one yields an empty map that is still passed on to the task.
     */
    fun parseGreenMattingParams(chromaWrapingJson: JSONObject?, chromakeyJson: JSONObject?) {
        BeautyLog.logInfo(
            TAG,
            "[parseGreenMattingParams] chromaWrapingJson:" + chromaWrapingJson.toString() +
                    ", chromakeyJson:" + chromakeyJson.toString(),
        )
        val mGreenMattingRepo = component.greenMattingRepoFlowAlias.value
        if (mGreenMattingRepo != null) {
            val mChromaWrapingParamsMap = mutableMapOf<String, GreenMattingParam>()
            chromaWrapingJson?.let { jObj ->
                for (jKey in jObj.keys()) {
                    // Each JSON key becomes a parameter of the same key holding the string form of
                    // its value, so {"a":1} becomes key "a" with curValue "1".
                    mChromaWrapingParamsMap[jKey] =
                        GreenMattingParam(
                            paramName = jKey,
                            curValue = Objects.requireNonNull(jObj.optString(jKey)),
                            type = GreenMattingParam.ParamsType.BG.id,
                        )
                }
            }
            val mChromakeyParamsMap = mutableMapOf<String, GreenMattingParam>()
            chromakeyJson?.let { jObj ->
                for (jKey in jObj.keys()) {
                    mChromakeyParamsMap[jKey] =
                        GreenMattingParam(
                            paramName = jKey,
                            curValue = Objects.requireNonNull(jObj.optString(jKey)),
                            type = GreenMattingParam.ParamsType.SEGMENT.id,
                        )
                }
            }
            // The maps are built on the caller's thread, but applying them happens later in the
            // scope, so this returns before the repository changes.
            scope.launch {
                parseGreenMattingParamsTask(mChromaWrapingParamsMap, mChromakeyParamsMap, mGreenMattingRepo)
            }
        } else {
            BeautyLog.logError(TAG, "[parseGreenMattingParams] error mGreenMattingRepo null")
        }
    }


    fun updateDefaultCurUsingGreenMattingParams() {
        val mGreenMattingRepo = component.greenMattingRepoFlowAlias.value
        if (mGreenMattingRepo != null) {
            // Launched only when the repository exists; otherwise the call only logs an error.
            scope.launch {
                updateDefaultUsingParamsTask(mGreenMattingRepo)
            }
        } else {
            BeautyLog.logError(TAG, "[updateDefaultCurUsingGreenMattingParams] error mGreenMattingRepo null")
        }
    }

    companion object {
        private const val TAG = "MattingUserConfigHandler"

        /**
         * Reads back the three entries updateSaveGreenMattingConfig writes: the common green
         * config and the background and segment parameter sets.
         */
        private fun parseUserConfigTask(handler: MattingUserConfigHandler) {
            val userConfigJson = handler.getUserConfigJson()
            parseCommonGreenConfig(handler, userConfigJson?.optJSONObject("commonGreenConfig"))
            handler.parseGreenMattingParams(userConfigJson?.optJSONObject("kChromaWraping"), userConfigJson?.optJSONObject("kChromakey"))
        }

        /** Publishes a new holder carrying the parsed background and segment parameters. */
        private suspend fun parseGreenMattingParamsTask(
            bgParams: Map<String, GreenMattingParam>,
            segmentParams: Map<String, GreenMattingParam>,
            greenRepo: GreenMattingRepository
        ) {
            val holder = GreenMattingParamHolder()
            holder.updateBgUseParams(bgParams)
            holder.updateSegmentUseParams(segmentParams)
            greenRepo.updateCurUsingGreenMattingParamsFlow(holder)
        }

        /**
         * Publishes a holder whose parameters are the server effects' default values, each effect
         * filed under its topic name in the map its topic type names.
         */
        private suspend fun updateDefaultUsingParamsTask(greenRepo: GreenMattingRepository) {
            val effects = greenRepo.serverEffectsFlow.value.orEmpty()
            fun defaultsOf(type: GreenMattingParam.ParamsType) = effects
                .filter { it.getTopicType() == type.id && it.topicName != null }
                .associate { it.topicName!! to GreenMattingParam(it.topicName, it.getSafeFaceDelValue().toString(), type.id) }
            parseGreenMattingParamsTask(defaultsOf(GreenMattingParam.ParamsType.BG), defaultsOf(GreenMattingParam.ParamsType.SEGMENT), greenRepo)
        }
        /**
         * Restores the switch, background id and colour mode written by saveCommonGreenConfig into
         * the green-matting repository.
         */
        private fun parseCommonGreenConfig(mattingUserConfigHandler: MattingUserConfigHandler, commonGreenConfigJson: JSONObject?) {
            BeautyLog.logInfo(TAG, "[parseComGreenMattingConfig] commonGreenConfigJson:$commonGreenConfigJson")
            val mGreenMattingRepo = mattingUserConfigHandler.component.greenMattingRepoFlowAlias.value
            mGreenMattingRepo?.let { greenRepo ->
                val lastGreenMattingBgResId = commonGreenConfigJson?.optInt("lastGreenMattingBgResId")
                val lastGreenMattingSwitch = commonGreenConfigJson?.optBoolean("lastGreenMattingSwitch")
                greenRepo.updateGreenMattingHistoryInfo(
                    GreenMattingHistoryInfo(
                        lastGreenMattingBgResId = lastGreenMattingBgResId,
                        lastGreenMattingSwitch = lastGreenMattingSwitch,
                    ),
                )
                // Maps the stored integer back to one of four colour types. A value matching none
                // of them, including the 0 that an absent key yields unless a type uses 0, leaves
                // the current type unchanged.
                val lastKeyColorMode = commonGreenConfigJson?.optInt("keyColorMode")
                var lastColorType: ColorOptType? = null
                if (lastKeyColorMode != null) {
                    if (lastKeyColorMode == ColorOptType.SET_GREEN.type) {
                        lastColorType = ColorOptType.SET_GREEN
                    } else if (lastKeyColorMode == ColorOptType.SET_BLUE.type) {
                        lastColorType = ColorOptType.SET_BLUE
                    } else if (lastKeyColorMode == ColorOptType.AI_GET_COLOR.type) {
                        lastColorType = ColorOptType.AI_GET_COLOR
                    } else if (lastKeyColorMode == ColorOptType.AUTO_GET_COLOR.type) {
                        lastColorType = ColorOptType.AUTO_GET_COLOR
                    }
                }
                if (lastColorType != null) {
                    greenRepo.updateCurColorOptType(lastColorType)
                }
            }
        }
    }
}
