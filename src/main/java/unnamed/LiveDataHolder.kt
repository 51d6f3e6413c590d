/*
 * One value slot of a live room (uid, sid, names, flags), observable on the main thread.
 */
package unnamed

import androidx.lifecycle.MutableLiveData

class LiveDataHolder : MutableLiveData<Any?>()
