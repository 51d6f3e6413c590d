/*
 * Internal sticker contract that dispatches events and returns the current and previous sticker
 * dev configs as strings.
 */
package tv.athena.live.beauty.component.sticker.api.inner

import unnamed.Event
import unnamed.EventDispatcher

/**
 *
 * Desc: Sticker组件api
 *
 */
interface IInnerStickerComponentApi : EventDispatcher {

    override fun dispatchEvent(event: Event): Boolean

    fun getCurStickerDevConfig(): String

    fun getLastStickerDevConfig(): String
}
