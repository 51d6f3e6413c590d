/*
 * BiConsumer that forwards both arguments to a ChainedCompletion, keeping an int kind given at
 * construction.
 */
package unnamed;

import java.util.function.BiConsumer;

public final class InvokeBiConsumer implements BiConsumer
{
    public final int kind;
    public final ChainedCompletion invoker;

    public InvokeBiConsumer(ChainedCompletion invoker, int kind)
    {
        this.kind = kind;
        this.invoker = invoker;
    }

    @Override
    public final void accept(Object obj, Object obj2)
    {
        int i = this.kind;
        ChainedCompletion completion = this.invoker;
        // Both branches make the same invoke call, so kind never changes what happens.
        switch (i)
        {
            case 0:
                completion.invoke(obj, obj2);
                return;
            default:
                completion.invoke(obj, obj2);
                return;
        }
    }
}
