/*
 * Android Handler that also carries the Signable type and adds no behavior of its own.
 */
package unnamed;

import android.os.Handler;

public class BoundHandler extends Handler implements Signable {
}
