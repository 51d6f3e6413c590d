/*
 * Holds a BitMatrix and a ResultPoint array together, storing the array as given without copying
 * it.
 */
package unnamed;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public class DataBundle {
    public final BitMatrix config;
    public final ResultPoint[] items;

    public DataBundle(BitMatrix config, ResultPoint[] items) {
        this.config = config;
        this.items = items;
    }

}
