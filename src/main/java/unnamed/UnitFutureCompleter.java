/*
 * Kotlin zero-argument callback that completes the stored CompletableFuture with Unit and returns
 * Unit. Both modes do exactly the same thing. If the future is already completed, complete leaves
 * its value unchanged.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UnitFutureCompleter implements Function0<Unit> {
    public final int mode;
    public final CompletableFuture future;

    public UnitFutureCompleter(int mode, CompletableFuture completableFuture) {
        this.mode = mode;
        this.future = completableFuture;
    }

    @Override
    public final Unit invoke() {
        switch (this.mode) {
            case 0: {
                Unit unit = Unit.INSTANCE;
                this.future.complete(unit);
                return unit;
            }
            default: {
                Unit unit = Unit.INSTANCE;
                this.future.complete(unit);
                return unit;
            }
        }
    }
}
