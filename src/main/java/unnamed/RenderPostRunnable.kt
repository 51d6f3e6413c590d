/*
 * One posted frame of a render-image widget: when it runs on the view's thread it takes itself
 * out of the widget's pending posts (if a cancel already did that, the cancel also released the
 * lease and nothing happens), then, if the widget is not disposed and still at the generation the
 * frame was made for, puts the bitmap up as the widget's overlay through the facade's overlay
 * controller and records that publication so a later cancel or dispose can take it down. The
 * lease on the bitmap is released in every case once the runnable has claimed it.
 */
package unnamed

import android.graphics.Bitmap
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.home.impl.thunder.texture.processor.ResourceCache.Lease
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.PublicationGate.OverlayPublication
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.RenderImageWidgetView
import kotlin.jvm.internal.Ref

class RenderPostRunnable(
    private val widgetView: RenderImageWidgetView,
    private val lease: Lease<Bitmap>,
    private val refHolder: Ref.ObjectRef<Runnable>,
    private val generation: Long,
    private val facade: TextureFrameFacade,
    private val ownerToken: OwnerToken,
    private val renderPayload: Bitmap,
) : Runnable {
    override fun run() {
        val claimed = synchronized(widgetView.lock) { widgetView.pendingPosts.remove(refHolder.element) != null }
        if (!claimed) return
        try {
            val current = synchronized(widgetView.lock) {
                !widgetView.disposed && widgetView.generation == generation
            }
            if (!current) return
            val controller = facade.getOverlayController()
            if (controller.upsertOverlay(widgetView.widgetId.toString(), renderPayload, ownerToken)) {
                synchronized(widgetView.lock) {
                    widgetView.publicationGate.current = OverlayPublication(facade, controller)
                }
            }
        } finally {
            lease.release()
        }
    }
}
