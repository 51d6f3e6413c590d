/*
 * A Handler that carries the name it was made under.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class NamedHandler extends Handler {
    public final String name;

    public NamedHandler(String name, Looper looper) {
        super(looper);
        this.name = name;
    }
}
