/*
 * Starts Thunder's preview for a recording session on the capture executor; a code other than 0
 * fails the start chain.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.IThunderApi
import java.util.function.Supplier

class ThunderStartSupplier(private val api: IThunderApi, private val sessionId: Long) : Supplier<Unit> {
    override fun get() {
        val code = api.startPreviewForOwner(sessionId).join()
        check(code == 0) { "录屏Thunder启动失败 code=$code id=$sessionId" }
    }
}
