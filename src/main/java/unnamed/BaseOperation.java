/*
 * Abstract Operation whose subclasses supply only a key and a byte payload; a() and c() are fixed
 * at 0 and e() at PackType.Origin for all of them.
 */
package unnamed;

import tv.athena.live.streambase.services.base.Operation;

public abstract class BaseOperation extends Operation {

    public abstract String getKey();

    public abstract byte[] getPayload();

    @Override
    public final int a() {
        return 0;
    }

    @Override
    public final int c() {
        return 0;
    }

    @Override
    public final PackType e() {
        return PackType.Origin;
    }
}
