package tv.athena.live.beauty.component.light.api.inner

import unnamed.EventDispatcher

/**
 * 光线模块内部使用的接口
 */
interface IInnerLightComponentApi : EventDispatcher
