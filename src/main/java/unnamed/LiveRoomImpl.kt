/*
 * Live room that takes StringListMap's inherited behavior and adds nothing.
 */
package unnamed

class LiveRoomImpl() : StringListMap(), LiveRoom {

}
