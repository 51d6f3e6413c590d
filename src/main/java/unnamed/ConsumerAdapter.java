/*
 * Lets a Kotlin two-argument function act as a java.util.function.BiConsumer. The variant, fixed
 * at construction, tells the call sites apart; accept invokes the function with both values,
 * unchanged and in order.
 */
package unnamed;


import java.util.function.BiConsumer;

import kotlin.jvm.functions.Function2;

public final class ConsumerAdapter implements BiConsumer {
    public final int variant;
    public final Function2 function;

    public ConsumerAdapter(int i, Function2 function) {
        this.variant = i;
        this.function = function;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        // Any value returned by invoke is dropped, because accept returns void.
        this.function.invoke(obj, obj2);
    }
}
