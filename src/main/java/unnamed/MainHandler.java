/*
 * A Handler subclass whose handleMessage ignores every message it receives.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {

    @Override
    public final void handleMessage(Message message) {
    }
}
