/*
 * Turns each repository product-list emission into view-model state: a non-null list becomes
 * Success items and picks the saved item by matching repository.selectProductId, while null sets
 * Error. It writes the view model's internal fields directly from the collecting coroutine.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import com.yy.yycampro.home.main.beauty.ovomall.OvoBeautyMallViewModel.Companion.TAG
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.klog.api.KLog
import unnamed.OvoMallItem

internal class ProductListCollector(
    val model: OvoBeautyMallViewModel
    ) : FlowCollector<List<OvoProductItem>?>  {

    override suspend fun emit(value: List<OvoProductItem>?) {
        if(value != null) {
            val ovoMallItems = value.map {
                // A fresh random value in 100..1000 inclusive each emission, so pbLog differs per
                // load, e.g. 437 gives "437w".
                val followerCount = (100..1000).random()
                val pBLog = "w"
                OvoMallItem(
                    id = it.id,
                    name = it.name,
                    avatarUrl = it.mainPic,
                    followers = "$followerCount$pBLog",
                    isSelected = it.isSelect,
                    beautyData = it.beautyData,
                    tabType = MallTabType.BEAUTY_FORMULA
                )
            }
            model.mutableState.value = MallDataState.Success(items = ovoMallItems)

            // First match wins if ids repeat; no match sets the saved item to null.
            val ovoMallItem = ovoMallItems.firstOrNull { it.id == model.repository.selectProductId }

            model.savedOvoMallItem = ovoMallItem
            KLog.i(
                TAG, "loadData success, size: ${ovoMallItems}, " +
                        "${model.repository.selectProductId} - mSaveSelectOvoMallItem = ${ovoMallItem}"
            )
        } else {
            // On Error the previous savedOvoMallItem is left as it was.
            model.mutableState.value = MallDataState.Error()
        }

    }
}
