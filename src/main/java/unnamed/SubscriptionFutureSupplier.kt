/*
 * Closes a video input whose subscription is put into handleRef after this task is built;
 * closeAsync reads the box only when called, throws UninitializedPropertyAccessException if it is
 * still empty, and otherwise returns the session's release future.
 */
package unnamed

import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref

class SubscriptionFutureSupplier(
    val session: DefaultVideoCapabilitySession,
    val handleRef: Ref.ObjectRef<VideoSubscription>
) : ClosableTask {
    override fun closeAsync(): CompletableFuture<Unit> {
        val subscription = handleRef.element
            ?: throw UninitializedPropertyAccessException("lateinit property subscription has not been initialized")
        return session.releaseInput(subscription)
    }
}
