/*
 * View model scope of the PC live home page.
 */
package unnamed

import androidx.lifecycle.ViewModel

class PcLiveHomeViewModel : ViewModel()
