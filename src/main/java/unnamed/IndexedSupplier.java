/*
 * Supplier whose type code, fixed at construction, picks what get returns: 0 yields a new
 * TrampolineExecutor.QueueState, and any other value returns Utf8Old.a().
 */
package unnamed;

import androidx.emoji2.text.flatbuffer.Utf8Old;

import java.util.function.Supplier;

public final class IndexedSupplier implements Supplier {
    public final int type;

    public IndexedSupplier(int i) {
        this.type = i;
    }

    @Override
    public final Object get() {
        switch (this.type) {
            case 0:
                return new TrampolineExecutor.QueueState();
            default:
                return Utf8Old.a();
        }
    }
}
