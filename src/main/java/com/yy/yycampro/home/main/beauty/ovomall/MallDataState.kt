/*
 * Loading state of the beauty-mall product list: loading, the loaded items, or a failed load.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import unnamed.OvoMallItem

sealed class MallDataState {
    object Loading : MallDataState()

    data class Success(val items: List<OvoMallItem>) : MallDataState()

    class Error : MallDataState()
}
