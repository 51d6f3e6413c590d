/*
 * Connects SlyBridgeDispatcher messages to an AthLiveRoomImpl. It declares one subscription, for
 * BzChannelStatusEvent, and passes each such message object on to onChannelStatusEvent while the
 * room is still reachable.
 */
package tv.athena.live.room

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.live.status.BzChannelStatusEvent
import unnamed.SlyBridgeDispatcher

class `AthLiveRoomImpl$$SlyBinder`(target: AthLiveRoomImpl, messageDispatcher: SlyBridgeDispatcher) : SlyBridgeDispatcher.MessageBatch {
    /**
     * A weak reference, so the dispatcher's registration does not keep the room alive; once the
     * room is collected, messages are dropped.
     */
    private val target: WeakReference<AthLiveRoomImpl> = WeakReference<AthLiveRoomImpl>(target)
    private val messageDispatcher: SlyBridgeDispatcher = messageDispatcher

    override fun handlerMessage(message: Message) {
        val obj = target.get()
           if (obj != null) {
               when (val event: Any? = message.obj) {
                   is BzChannelStatusEvent -> {
                      obj.onChannelStatusEvent(event)
                   }
               }
          }
   }

    override fun messages(): ArrayList<SlyBridgeDispatcher.RegistrationEntry> {
      val res: ArrayList<SlyBridgeDispatcher.RegistrationEntry> = ArrayList<SlyBridgeDispatcher.RegistrationEntry>()
      res.add(SlyBridgeDispatcher.RegistrationEntry().also {
        it.messageClass = BzChannelStatusEvent::class.java
        // Marked sticky for the dispatcher.
        it.isSticky = true
      })
        return res
  }
}
