/*
 * Lets a Kotlin two-argument function act as a java.util.function.BiConsumer. The variant, fixed
 * at construction, names the function's concrete callback type. accept casts to that type and
 * invokes the function directly. Both values are passed through unchanged and in order. (The
 * variants of the camera-module and Camera2 capture paths, whose callback types and
 * CameraCaptureServiceImpl helpers are left out or exist nowhere, are not here.)
 */
package unnamed;

import java.util.function.BiConsumer;

import kotlin.jvm.functions.Function2;

public final class ConsumerAdapter implements BiConsumer {
    /**
     * The variant must match the type of the function that was passed in. The constructor does not
     * check this, so a mismatch only shows up as a ClassCastException on the first accept.
     */
    public final int variant;
    public final Function2 function;

    public ConsumerAdapter(int i, Function2 function) {
        this.variant = i;
        this.function = function;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        int variant = this.variant;
        Function2 function = this.function;
        // Any value returned by invoke is dropped, because accept returns void.
        switch (variant) {
            case 10: {
                CompletionDispatcher dispatcher = (CompletionDispatcher) function;
                dispatcher.invoke(obj, obj2);
                return;
            }
            case 12: {
                CompletionDispatcher dispatcher = (CompletionDispatcher) function;
                dispatcher.invoke(obj, obj2);
                return;
            }
            case 19:
                ((CompletionDispatcher) function).invoke(obj, obj2);
                return;
            // Every other variant invokes the function as it is.
            default:
                function.invoke(obj, obj2);
                return;
        }
    }
}
