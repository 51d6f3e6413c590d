package unnamed

import androidx.lifecycle.ViewModel

/** When the PC link's disconnect button was last clicked (ms), so the USB page does not relink at once. */
class DisconnectClickRecord : ViewModel() {
    @Volatile
    var timestamp: Long = 0L
}
