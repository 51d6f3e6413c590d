/*
 * Implements IComponentProvider for BeautyComponent: every buildImpl call returns a new
 * BeautyComponent and ignores the class argument.
 */
package tv.athena.live.beauty.component.beauty.api

import androidx.annotation.Keep

import tv.athena.live.api.IComponentProvider
import tv.athena.live.beauty.component.beauty.BeautyComponent

/**
 * 创建美颜组件实例
 */
@Keep
class `IBeautyComponentApi$$ComponentProvider` : IComponentProvider<BeautyComponent> {
    override fun buildImpl(clazz: Class<BeautyComponent>): BeautyComponent = BeautyComponent()
}
