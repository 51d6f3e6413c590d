/*
 * Supplies a fresh UnionAuthSDKInner whenever the axis point for IAuthSDK is built.
 */
package com.yy.udbauth

import unnamed.AxisPointBuilder

class `IAuthSDK$$AxisBinder` : AxisPointBuilder<IAuthSDK> {

    override fun buildAxisPoint(c: Class<IAuthSDK>): IAuthSDK {
        return UnionAuthSDKInner()
    }
}
