/*
 * A plain Handler bound to a given looper (CallbackHandler binds it to its own HandlerThread);
 * work reaches that thread as posted runnables, so no message handling is overridden.
 */
package unnamed

import android.os.Handler
import android.os.Looper

open class LooperHandler(looper: Looper) : Handler(looper)
