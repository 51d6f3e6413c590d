/*
 * Runs one live room: it builds a ComponentManager whose seven stream slots hold the shared room
 * state, then registers and creates the configured components when constructed. activeOn attaches
 * the room by adding the process lifecycle observer, Sly message binders and the engine, and it
 * observes the secondary slot so that each sid change reaches components as onLiveRoomIdChanged.
 * activeOff resets the slots and undoes all of that in reverse. Channel status events from the
 * binder become join or leave notifications, and process start and stop become onStart and onStop.
 * destroy runs activeOff, then onDestroy on every component, empties the maps, and from then on
 * lazyLoadComponents is ignored.
 */
package tv.athena.live.room

import androidx.annotation.Keep
import androidx.collection.ArrayMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import java.lang.reflect.Method
import tv.athena.annotation.MessageBinding
import tv.athena.live.api.ComponentConfig
import tv.athena.live.api.IAthLiveRoom
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.LiveRoomDataModel
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.base.mvvm.LiveRoomComponent
import tv.athena.live.status.ApplicationStatus
import tv.athena.live.status.BzChannelStatusEvent
import unnamed.AthEngine
import unnamed.AthEngineImpl
import unnamed.AthLiveRoomBase
import unnamed.ComponentContext
import unnamed.ComponentManager
import unnamed.ComponentMapBuilder
import unnamed.ComponentRuntime
import unnamed.LiveDataHolder
import unnamed.LogUtil
import unnamed.LogUtil2
import unnamed.SlyBridgeDispatcher
import unnamed.StatusBus
import unnamed.StreamSlots

@Keep
class AthLiveRoomImpl(private val initParams: IAthLiveRoom.AthLiveRoomInitParams) : AthLiveRoomBase(),
    LifecycleObserver {

    /**
     * All seven slots are filled here, so the null checks on streamSlots below only matter if
     * something else clears the property. The secondary slot holds the sid and the senary slot
     * holds the uid.
     */
    private val mComponentManager: ComponentManager = ComponentManager().apply {
        streamSlots = StreamSlots().apply {
            primary = LiveDataHolder()
            secondary = LiveDataHolder()
            tertiary = LiveDataHolder()
            quaternary = LiveDataHolder()
            quinary = LiveDataHolder()
            senary = LiveDataHolder()
            septenary = LiveDataHolder()
        }
        componentContext = ComponentContext()
    }
    private val mLiveRoomDataModel: LiveRoomDataModel = LiveRoomDataModel()

    /**
     * Stored by activeOn; in this class it is only read for the activeOff log line.
     */
    private var mJoinRoomParams: HashMap<String, Any>? = null

    /**
     * Set as the last step of destroy; only lazyLoadComponents checks it.
     */
    private var mIsDestroy = false

    companion object {
        const val TAG = "AthLiveRoomImpl"
    }

    // Register the configured components and create them once
    init {
        // Precondition: componentConfig must be non-null, or construction throws.
        val componentList =
            ArrayList(initParams.componentConfig!!.components)

        ComponentRuntime.get()
        val uid = initParams.uid
        LogUtil2.info("LiveRoomComponentManager", "initComponent(\n${initParams.roomId}, \n$uid, \n$componentList)")
        if (uid != null) {
            LogUtil2.info("CommonViewModel", "setMyUid $uid")
            // A null uid leaves the slot unset, so getLiveRoomDataModel reports uid 0 until
            // updateUid is called.
            mComponentManager.streamSlots!!.senary.value = uid
        }
        mComponentManager.componentContext.manager = mComponentManager
        val builder = ComponentMapBuilder()
        for (componentClass in componentList) {
            // Each component class is registered with an empty ArrayMap as its entry.
            builder.entries[componentClass] = ArrayMap()
        }
        mComponentManager.loadComponents(builder.build())
        mComponentManager.prepareComponents()
        // The isCreated flag makes sure onCreate runs at most once for each component of this
        // manager.
        if (!mComponentManager.isCreated) {
            for (componentClass in mComponentManager.componentsMap.keys) {
                mComponentManager.componentsMap[componentClass]?.onCreate()
            }
            mComponentManager.isCreated = true
        }
    }

    override fun activeOn(joinParams: HashMap<String, Any>?, callback: IDataCallback<IAthLiveRoom.JoinResult>?) {
        LogUtil2.info(TAG, "activeOn: $initParams")
        mJoinRoomParams = joinParams
        initRoom()
        if(mComponentManager.streamSlots != null) {
            val liveDataHolder = mComponentManager.streamSlots!!.secondary
            // The same observer is removed before it is added, so calling activeOn twice without
            // activeOff leaves one registration and does not deliver every sid change twice.
            liveDataHolder.removeObserver(bzSidObserver)
        }
        if(mComponentManager.streamSlots != null) {
            val liveDataHolder = mComponentManager.streamSlots!!.secondary
            liveDataHolder.observeForever(bzSidObserver)
        }
    }

    /**
     * Resets every slot to its empty marker: -1L for the numeric slots, "" for the string slots
     * and false for the septenary flag. Then it stops watching the sid and detaches the room.
     */
    override fun activeOff() {
        LogUtil2.info(TAG, "activeOff: $mJoinRoomParams")

        // 清除核心数据
        if(mComponentManager.streamSlots != null) {
            val streamSlots = mComponentManager.streamSlots!!
            streamSlots.primary.postValue(-1L)
            streamSlots.quinary.postValue(-1L)
            streamSlots.senary.postValue(-1L)
            streamSlots.tertiary.postValue("")
            streamSlots.quaternary.postValue("")
            streamSlots.secondary.postValue("")
            streamSlots.septenary.postValue(false)

        }
        if(mComponentManager.streamSlots != null) {
            mComponentManager.streamSlots!!.secondary.removeObserver(bzSidObserver)
        }

        deInitRoom()
    }

    override fun createEngine(): AthEngine {
        return AthEngineImpl()
    }

    /**
     * The cast is unchecked, so an api class that does not match the registered api fails where
     * the caller uses the result.
     */
    override fun <T : IComponentApi?> getLiveRoomComponentApi(apiClass: Class<T>?): T {
        @Suppress("UNCHECKED_CAST") return mComponentManager.findApi(apiClass) as T
    }

    /**
     * Returns the same shared model object each time, refreshed from the slots. uid falls back to
     * 0L when the senary slot is unset, but it is null when streamSlots itself is null.
     */
    override fun getLiveRoomDataModel(): LiveRoomDataModel {
        return mLiveRoomDataModel.apply {
            sid = mComponentManager.streamSlots?.secondary?.value
            uid = mComponentManager.streamSlots?.let { it.senary.value ?: 0L }
        }
    }

    override fun updateUid(uid: Long) {
        LogUtil2.info(TAG,"updateUid: $uid")
        // Throws if streamSlots is null.
        val streamSlots = mComponentManager.streamSlots!!
        LogUtil2.info("CommonViewModel", "setMyUid $uid")
        streamSlots.senary.value = uid
    }

    /**
     * Only the newly loaded components receive the callbacks, in a fixed order:
     * onAllComponentsReady, then onCreate, then onAttachedToRoom. This happens whether or not
     * activeOn has run. A null component list loads nothing.
     */
    override fun lazyLoadComponents(config: ComponentConfig) {
        if (mIsDestroy) {
            LogUtil2.warn(TAG, "lazyLoadComponents: liveRoom is call destroy, ignore!")
            return
        }
        LogUtil2.info(TAG, "lazyLoadComponents: $config")
        val components = config.components
        LogUtil2.info("LiveRoomComponentManager", "lazyLoadComponent: $components")
        val builder = ComponentMapBuilder()
        components?.forEach {
            builder.entries[it] = ArrayMap()
        }
        val loadedComponents = mComponentManager.loadComponents(builder.build())
        loadedComponents.forEach {
            it.onAllComponentsReady()
        }
        loadedComponents.forEach {
            it.onCreate()
        }
        loadedComponents.forEach {
            (it as? LiveRoomComponent)?.onAttachedToRoom(this)
        }
    }

    private fun initRoom() {
        try {
            // A failure to observe the process lifecycle is swallowed, so the room still attaches
            // but gets no foreground or background callbacks.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }
        catch (e: Exception) {
        }

        /* 订阅 & 注册Sly通知 */
        if (SlyBridgeDispatcher.batchMap[this] == null) {
            // This is skipped when this instance already has cached batches. The outer loop only
            // checks that some @MessageBinding method exists, and its final break ends it after
            // the first match.
            for (mv: Method in AthLiveRoomImpl::class.java.methods) {
                if (mv.getAnnotation(MessageBinding::class.java) == null) {
                    continue
                }
                val types = AthLiveRoomImpl::class.java.methods
                val res = mutableListOf<Method>()
                types.forEach {
                    if (it.getAnnotation(MessageBinding::class.java) != null) {
                        res.add(it)
                    }
                }
                val ts = ArrayList<String>(res.size)
                res.forEach {
                    ts.add(it.declaringClass.name)
                }
                // Duplicate declaring classes are removed; here onChannelStatusEvent gives the
                // single name AthLiveRoomImpl.
                val methodDeclaringClassNames = ts.toHashSet()
                for (methodDeclaringClassName in methodDeclaringClassNames) {
                    try {
                        // The binder is found by name as the declaring class plus "$$SlyBinder",
                        // and it must have a constructor taking the target and the dispatcher.
                        val className = "$methodDeclaringClassName\$\$SlyBinder"
                        val bindClass = Class.forName(className)
                        val targetClass = Class.forName(methodDeclaringClassName)
                        val singerClass = SlyBridgeDispatcher::class.java
                        val receiverTypes = arrayOf(targetClass, singerClass)
                        val constructor = bindClass.getDeclaredConstructor(*receiverTypes)
                        constructor.isAccessible = true
                        val mode = constructor.newInstance(this, SlyBridgeDispatcher.instance)
                        if (mode is SlyBridgeDispatcher.MessageBatch) {
                            /*cache*/
                            synchronized(this) {
                                val map = SlyBridgeDispatcher.batchMap
                                var array = map[this] ?: ArrayList<SlyBridgeDispatcher.MessageBatch>()
                                array.add(mode)
                                map[this] = array

                            }

                            // The batch is cached before it is registered, so deInitRoom can
                            // always find and unregister it.
                            SlyBridgeDispatcher.register(mode)
                        }
                        else {
                            break
                        }
                    }
                    catch (e: Exception) {
                        // Any reflection failure is logged and stops binding the remaining
                        // classes.
                        LogUtil.error(e, StringBuilder().append(this).append(" subscribe sly fail, the reason is "), "SlyBridge")
                        break
                    }
                }
                break
            }
        }

        /*注册底层Engine*/
        val engine = getEngine() as AthEngine
        // The isAttached flag keeps attach from running twice on the same engine.
        if (!engine.isAttached) {
            engine.isAttached = true
            engine.attach()
        }
        // Components are told they are attached only after the engine is attached.
        notifyComponentAttachedToRoom()
    }

    private fun deInitRoom() {
        // This undoes initRoom: lifecycle observer first, then message binders, then the engine,
        // then the component callbacks.
        try { ProcessLifecycleOwner.get().lifecycle.removeObserver(this)  } catch (e: Exception) {}
        val map = SlyBridgeDispatcher.batchMap
        if (map[this] != null) {
            // The entry is removed from the map before its batches are unregistered, so a later
            // initRoom builds new binders instead of reusing these.
            val array: ArrayList<SlyBridgeDispatcher.MessageBatch>? = map.remove(this)
            if (array != null) {
                synchronized(this) {
                    val cur: Iterator<SlyBridgeDispatcher.MessageBatch> = array.iterator()
                    while (cur.hasNext()) {
                        val res = cur.next()
                        SlyBridgeDispatcher.unregister(res)
                    }
                    array.clear()
                }
            }
        }
        /*底层Engine 去注册 || 解注册 */
        val engine = getEngine() as AthEngine
        // detach runs only if the engine is still marked attached, so repeated activeOff calls
        // detach it once.
        if (engine.isAttached) {
            engine.isAttached = false
            engine.detach()
        }
        notifyComponentDetachedFromRoom()

    }

    @MessageBinding
    fun onChannelStatusEvent(event: BzChannelStatusEvent) {

        LogUtil2.warn(TAG, "onChannelStatusEvent: $event")
        when(event.status) {
            -1 -> {}
            0 -> {}
            1 -> {
                notifyJoinServerChannel(event.sid)
            }
            2 -> {
                notifyLeaveServerChannel(event.sid)
            }
            else -> {
                LogUtil2.warn(TAG, "onChannelStatusEvent: unHandle status")
            }
        }
    }

    /**
     * Components that are not LiveRoomComponent are skipped by the safe cast.
     */
    private fun notifyComponentAttachedToRoom() {
        LogUtil2.info(TAG, "notifyComponentAttachedToRoom")
        mComponentManager.componentsMap.keys.forEach {
            (mComponentManager.componentsMap[it] as? LiveRoomComponent)?.onAttachedToRoom(this@AthLiveRoomImpl)
        }
    }

    private fun notifyComponentDetachedFromRoom() {
        LogUtil2.info(TAG, "notifyComponentDetachedFromRoom")
        mComponentManager.componentsMap.keys.forEach {
            (mComponentManager.componentsMap[it] as? LiveRoomComponent)?.onDetachedFromRoom()
        }
    }

    private fun notifyJoinServerChannel(bzSid: String?) {
        LogUtil2.info(TAG, "notifyJoinServerChannel: $bzSid")
        mComponentManager.componentsMap.keys.forEach {
            (mComponentManager.componentsMap[it] as? LiveRoomComponent)?.onJoinChannel(bzSid)
        }
    }

    private fun notifyLeaveServerChannel(bzSid: String?) {
        LogUtil2.info(TAG, "notifyLeaveServerChannel: $bzSid")
        mComponentManager.componentsMap.keys.forEach {
            (mComponentManager.componentsMap[it] as? LiveRoomComponent)?.onLeaveChannel(bzSid)
        }
    }

    /**
     * Called only through bzSidObserver, so it fires while the room is active and the secondary
     * slot changes.
     */
    private fun notifyLiveRoomIdChanged(bzSid: String?) {
        LogUtil2.info(TAG, "notifyLiveRoomIdChanged: $bzSid")
        mComponentManager.componentsMap.keys.forEach {
            (mComponentManager.componentsMap[it] as? LiveRoomComponent)?.onLiveRoomIdChanged(bzSid)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun appOnForeground() {
          LogUtil2.info(TAG, "appOnForeground")
          StatusBus.instance.post(ApplicationStatus(ApplicationStatus.Status.ONFOREGROUND))
        mComponentManager.componentsMap.forEach {
            it.value?.onStart()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun appOnBackground() {
        LogUtil2.info(TAG, "appOnBackground")
        StatusBus.instance.post(ApplicationStatus(ApplicationStatus.Status.ONBACKGROUND))
        mComponentManager.componentsMap.forEach {
            it.value?.onStop()
        }
    }

    /**
     * Declared after the init block, so init must not use it; it is set by the time activeOn runs.
     */
    private val bzSidObserver = Observer<String> {
        notifyLiveRoomIdChanged(it)
    }

    /**
     * activeOff runs first, so components get onDetachedFromRoom before onDestroy. After the maps
     * are cleared, getLiveRoomComponentApi no longer finds any api.
     */
    override fun destroy() {
        activeOff()

        LogUtil2.info("LiveRoomComponentManager", "deInitComponent  $mComponentManager")
        mComponentManager.componentsMap.keys.forEach {
            mComponentManager.componentsMap[it]?.onDestroy()
        }
        mComponentManager.componentsMap.clear()
        mComponentManager.componentApiMap.clear()

        mIsDestroy = true
    }

    override fun toString(): String {
        // Includes the base identity, so log lines built from this, such as the Sly failure
        // message, can tell room instances apart.
        return "AthLiveRoomImpl(obj=${super.toString()} initParams=$initParams)"
    }
}
