/*
 * Adapts a Kotlin function that takes Unit into one that yields a CompletableFuture. It returns
 * the source entry's completionFuture, or an already completed future holding Unit when source is
 * null. Both mode values run identical branches, so mode does not change the result. A non-null
 * argument that is not Unit fails with ClassCastException at the cast.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UnitFutureFunction implements Function1 {

    public final CacheEntry2 source;
    public final int mode;

    public UnitFutureFunction(CacheEntry2 source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = mode;
        CacheEntry2 source = this.source;
        Unit it = (Unit) obj;
        switch (i) {
            case 0:
                if (source != null) {
                    return source.completionFuture();
                }
                return CompletableFuture.completedFuture(Unit.INSTANCE);
            default:
                if (source != null) {
                    return source.completionFuture();
                }
                return CompletableFuture.completedFuture(Unit.INSTANCE);
        }
    }
}
