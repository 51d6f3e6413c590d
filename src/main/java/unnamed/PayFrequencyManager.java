/*
 * Holds a frequency flag plus a main-looper Handler and a Runnable that logs and clears the flag.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class PayFrequencyManager {

    /**
     * Runnables posted to this handler, such as resetRunnable, run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public boolean isFrequency = false;
    public final Runnable resetRunnable = new Runnable() {
        @Override
        public final void run() {
            Logger4.e("PayFrequencyManager",
                    "mResetFrequencyRunnable mIsFrequency:" + isFrequency + " to false");
            isFrequency = false;
        }
    };

}
