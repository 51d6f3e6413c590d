/*
 * Exposes the items of the composer's current canvas layout, reading the layout state fresh on
 * each call.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.texture.screenrecord.composite.ScreenRecordFixedCanvasComposer

class ScreenRecordItemsProvider(composer: ScreenRecordFixedCanvasComposer) : ItemListSource {

    val composer: ScreenRecordFixedCanvasComposer

    override fun getItems(): List<Any?> {
        // The cast throws if the layout state value is not a CanvasLayout.
        return (this.composer.layoutState.value as CanvasLayout).items as List<Any?>
    }

    init {
        this.composer = composer
    }
}
