/*
 * Holds sticker text state in two mutable state flows: the current value, which starts as null,
 * and a loading flag, which starts as false.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

class FlowHolder : StickerTextConfig {
    override val valueFlow = MutableStateFlow<StickerText?>(null)

    override val loadingFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
}
