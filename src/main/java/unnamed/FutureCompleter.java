/*
 * Function that ignores its Unit argument and returns the CompletableFuture captured at
 * construction, unchanged, whatever the kind.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FutureCompleter implements Function1<Object, Object>, java.util.function.Function<Object, CompletionStage<Object>> {

    public final /* synthetic */ int kind;

    public final /* synthetic */ CompletableFuture future;

    public /* synthetic */ FutureCompleter(int kind, CompletableFuture future) {
        super();
        this.kind = kind;
        this.future = future;
    }

    @Override
    public final Object invoke(Object arg) {
        int kind = this.kind;
        CompletableFuture completableFuture = this.future;
        Unit unit = (Unit) arg;
        // Both branches return the same future. A non-Unit argument fails the cast with
        // ClassCastException before the switch.
        switch (kind) {
            case 0: {
                return completableFuture;
            }
            default: {
                return completableFuture;
            }
        }
    }

    /** The same step as a CompletableFuture.thenCompose function. */
    @Override
    @SuppressWarnings("unchecked")
    public final CompletionStage<Object> apply(Object arg) {
        return (CompletionStage<Object>) invoke(arg);
    }
}
