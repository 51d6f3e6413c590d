/*
 * Drives the beauty-recipe mall screen: it asks OvoMallRep for the product list, and
 * ProductListCollector turns each emitted list into state and the saved item. It applies, saves or
 * reverts beauty user configs through the beauty service. loadBeautyFormulaData, or the first
 * applyBeautySettings, must run first so the pre-mall user config and face screenshot are captured
 * for later restore. applyBeautySettings only previews an item, saveBeautyToServer then persists
 * it or reverts, and resetOriginUserConfig restores the saved item or the original config; both of
 * the latter clear selectedOvoMallItem.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yy.yycampro.home.main.beauty.IBeautyManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.component.history.api.IHistoryComponentApi
import unnamed.BeautyRecipeApplyResult
import unnamed.AxisCenter
import unnamed.BeautyRecipeResetResult
import unnamed.LogUtil
import unnamed.OvoMallItem
import unnamed.OvoMallSaveResult
import unnamed.StatisticsReporter2
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.bean.ModifyType

class OvoBeautyMallViewModel : ViewModel() {

    /**
     * ProductListCollector reads selectProductId from this repository to find the saved item.
     */
    internal val repository = OvoMallRep()

    // 选中的 item
    @JvmField
    var selectedOvoMallItem: OvoMallItem? = null

    // 生效中 的 beauty item
    internal var savedOvoMallItem: OvoMallItem? = null

    // 美颜初始 userConfig
    internal var currentUserConfig: String? = null

    //美颜初始化 的 人脸截图
    internal var faceScreenShotB64: String? = null

    /**
     * 数据状态
     */
    internal val mutableState = MutableStateFlow<MallDataState>(MallDataState.Loading)
    /**
     * Read-only view for the UI; mutableState stays internal so ProductListCollector can write it.
     */
    val state: StateFlow<MallDataState> = mutableState.asStateFlow()

    /**
     * 当前所在的 tab
     */
    private val mutableTab = MutableStateFlow(MallTabType.BEAUTY_FORMULA)
    val tab: StateFlow<MallTabType> = mutableTab.asStateFlow()


    /**
     * Synchronized so getBeautyManager runs once even when first touched from several coroutines;
     * the result may be null, so every use goes through safe calls.
     */
    private val beautyManagerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        AxisCenter.getService(IBeautyManager::class.java)
    }

    val beautyManager get() = beautyManagerLazy.value


    init {
        // collectLatest cancels the running handler when a newer status arrives; nothing is
        // collected if the beauty manager or service is null.
        viewModelScope.launch {
            // The service's listeners refresh their config on a modify event; here a beauty change
            // (which may end the recipe in effect) reloads the product list and its server-chosen
            // item. Emoji changes don't touch the recipes.
            beautyManager?.beautyService?.beautyModifyStatus?.collectLatest { type ->
                if (type == ModifyType.Beauty) {
                    KLog.i(TAG, "beautyModifyStatus: $type, reload product list")
                    repository.getOvoMallProductList()
                }
            }
        }

        viewModelScope.launch {
            // Sequential collect, so list emissions are applied to state in order.
            repository.productList.collect(ProductListCollector(this@OvoBeautyMallViewModel))
        }
    }

    suspend fun loadBeautyFormulaData() {
        KLog.i(TAG, "loadBeautyFormulaData")
        // Tab and Loading are set before the fetch so the UI shows loading until the collector
        // replaces it with Success or Error.
        mutableTab.value = MallTabType.BEAUTY_FORMULA
        mutableState.value = MallDataState.Loading

        repository.getOvoMallProductList()

        // Overwrites any earlier baseline with the config in effect now, which is what a later
        // revert restores.
        currentUserConfig = beautyManager?.beautyService?.exportUserConfig()

        recordFaceScreenShot()

        LogUtil.u("loadBeautyFormulaData mCurrentUserConfig = ", currentUserConfig, TAG)
    }

    private suspend fun recordFaceScreenShot() {
        val beautyComponentApi =
            beautyManager?.beautyService?.getBeautyComponentApi(IHistoryComponentApi::class.java)
        faceScreenShotB64 = beautyComponentApi?.getCurrentFaceScreenShotB64()
        KLog.i(TAG, "recordFaceScreenShot size:${faceScreenShotB64?.length}")
    }

    /**
     * 恢复到原始的美颜配置
     */
    suspend fun resetOriginUserConfig(): BeautyRecipeResetResult {
        // Nothing previewed, so nothing is touched; this result differs from the missing-baseline
        // case only in its last flag.
        if (selectedOvoMallItem == null) { // 没选app 权益
            KLog.i(TAG, "resetOriginUserConfig but mSelectOvoMallItem == null")
            return BeautyRecipeResetResult(false, false, false)
        }

        if (currentUserConfig == null) {
            KLog.e(TAG, "resetOriginUserConfig but not have originUserConfig")
            return BeautyRecipeResetResult(false, false, true)
        }

        // 根据之前是否有保存过app 权益 恢复状态
        val restoreBeautyData = savedOvoMallItem?.beautyData

        var updateResult: Int? = null
        // 如果没有 要恢复到初始状态
        if(restoreBeautyData != null) {
            updateResult = beautyManager?.beautyService?.updateUserConfig(restoreBeautyData, true) // 先恢复美颜权益
        } else {
            updateResult = beautyManager?.beautyService?.updateUserConfig(currentUserConfig!!, true) // 先恢复美颜
        }

        var saveResult: OvoMallSaveResult? = null
        // The server is told "0" only when falling back to the original config; restoring a saved
        // item leaves the server selection unchanged.
        if(restoreBeautyData == null) {
            // 再通知 后台
            saveResult = repository.saveSelect("0")
        }

        selectedOvoMallItem = null
        // 刷新列表
        repository.getOvoMallProductList()

        KLog.i(TAG, "resetOriginUserConfig success")

        // updateResult must be exactly 0, so a null service counts as failure, while a skipped
        // server call counts as success. Example: restoring a saved item with update returning 0
        // gives true.
        val isBeautyResetSuccess = updateResult == 0  && (saveResult?.success ?: true)

        return BeautyRecipeResetResult(true, isBeautyResetSuccess, true)
    }

    /**
     * 保存选中的 beauty 权益到业务后台， 如果操作成功 或者 操作失败，会清除 mSelectOvoMallItem ，即使操作失败也要前端预先恢复美颜
     *     如果 mSelectOvoMallItem 不为空， 会用 其服务器返回的code 码，来区分，报错信息是 后台给出的，还是 本地操作的
     */
    internal suspend fun saveBeautyToServer(isUsedB: Boolean): BeautyRecipeApplyResult {
        KLog.i(TAG, "saveBeautyToServer $isUsedB , mSelectOvoMallItem = $selectedOvoMallItem")

        val selectOvoMallItem = selectedOvoMallItem

        // Persists only when the caller wants the item used and something was previewed; every
        // other case reverts instead.
        if (
            isUsedB && selectOvoMallItem != null
        ) {
            val restoreBeautyData = selectOvoMallItem.beautyData
            val id = selectOvoMallItem.id
            StatisticsReporter2.reportEvent(
                eventCode = "60142118",
                attributes = hashMapOf(
                    "prod_name" to selectOvoMallItem.name,
                    "productId" to id.toString()
                )
            )

            // The service is looked up only when the item has data, so the result branches test
            // restoreBeautyData first to tell a missing recipe from a missing service.
            val beautyService = restoreBeautyData?.let { beautyManager?.beautyService }

            // The config is applied permanently before the server call, so it is already in effect
            // even if saveSelect then fails.
            val updateResult = restoreBeautyData?.let {
                beautyService?.updateUserConfig(it, true)
            }

            val saveResult = repository.saveSelect(id.toString())
            // Error precedence: server failure, then missing recipe data, then missing service,
            // then a non-zero update code.
            val result = if (!saveResult.success) {
                // 上报用户 使用权益 后台返回错误
                BeautyRecipeApplyResult(
                    success = false,
                    errorDomain = saveResult.errorDomain,
                    errorCode = saveResult.errorCode
                )
            } else {
                if (restoreBeautyData == null) {
                    BeautyRecipeApplyResult(
                        success = false,
                        errorDomain = "BeautyRecipe",
                        errorCode = -1
                    )
                } else {
                    if (beautyService == null) {
                        BeautyRecipeApplyResult(
                            success = false,
                            errorDomain = "LiveBeauty",
                            errorCode = -1
                        )
                    } else if (updateResult != 0) {
                        BeautyRecipeApplyResult(
                            success = false,
                            errorDomain = "LiveBeauty",
                            errorCode = updateResult
                        )
                    } else
                        BeautyRecipeApplyResult()
                }

            }

            // Cleared on every outcome of this branch, success or failure.
            this.selectedOvoMallItem = null
            return result
        } else {
            // 关闭使用 逻辑，恢复到初始的美颜配置
            val restoreBeautyData = currentUserConfig

            val beautyService = restoreBeautyData?.let { beautyManager?.beautyService }

            val updateResult = restoreBeautyData?.let {
                beautyService?.updateUserConfig(it, true)
            }

            LogUtil.u("saveBeautyToServer not save to server should revert ", currentUserConfig, TAG)

            this.selectedOvoMallItem = null

            // 没有选中的 不需要上报服务器

            var retMsg = ""

            // Use requested with nothing selected always reports a BeautyRecipe failure, even
            // though the revert above has already run.
            if (isUsedB) {
                retMsg = "BeautyRecipe"
                return BeautyRecipeApplyResult(false, retMsg, -1)
            } else {
                // 按权益关闭逻辑
                if (restoreBeautyData == null) {
                    retMsg = "BeautyRecipe"
                    return BeautyRecipeApplyResult(false, retMsg, -1)
                } else if (beautyService == null) {
                    retMsg = "LiveBeauty"
                    return BeautyRecipeApplyResult(false, retMsg, -1)
                } else if (updateResult == null || updateResult != 0) {
                    retMsg = "LiveBeauty"
                    return BeautyRecipeApplyResult(false, retMsg, updateResult)
                } else {
                    return BeautyRecipeApplyResult()
                }

            }
        }
    }

    /**
     *  apply beauty setting, return true if success, else return false
     */
    suspend fun applyBeautySettings(selectedItems: OvoMallItem): Boolean {
        KLog.i(
            TAG,
            "applyBeautySettings: selectedItems = ${selectedItems}, useConfig = $currentUserConfig"
        )

        // The baseline is captured only when it is null or empty, so later previews don't
        // overwrite the pre-mall config with a previewed one.
        if (TextUtils.isEmpty(currentUserConfig)) { // 进入到一个 美颜套餐中，就会有一个 原始美颜用户配置 用于恢复
            currentUserConfig = beautyManager?.beautyService?.exportUserConfig()
            recordFaceScreenShot()
            LogUtil.u("applyBeautySettings should get mCurrentUserConfig = ", currentUserConfig, TAG)
        }
        // Stored before the data check, so an item without beautyData still becomes selected and a
        // later save reports a BeautyRecipe failure.
        selectedOvoMallItem = selectedItems

        val beautyData = selectedItems.beautyData
        if (beautyData == null) {
            KLog.e(TAG, "applyBeautySettings failed: beautyData is null")
            return false
        }

        beautyManager?.beautyService?.run {
            // The preview applies with false and its return code is ignored; true means only that
            // a service existed.
            updateUserConfig(beautyData, false)
            return true
        } ?: run {
            KLog.e(TAG, "applyBeautySettings failed: beautyService is null")
            return false
        }

    }

    companion object {
        /**
         * Also imported by ProductListCollector so both log under one tag.
         */
        const val TAG = "OvoBeautyMallViewModel"
    }
}
