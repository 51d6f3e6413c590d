/*
 * Bridges operations from the service base to the Hydra transport. onRequestSent packs and encodes
 * each operation, registers its service type and sends it with a fresh trace id. onMessage decodes
 * incoming service data through Mob, but only for registered types. A shared cache keyed by trace
 * id is filled when a request is sent and emptied when its reply arrives, which gives a round-trip
 * time. Responses are matched back to operations by id and handed to the main-thread executor,
 * broadcasts are routed by a svcType|svcId|methodId key, and onServiceReady replays stored
 * subscriptions.
 */
package unnamed;

import android.util.Log;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.hydra.DigitGroupAndAppIds;
import com.hydra.Hydra;
import com.hydra.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import tv.athena.klog.api.KLog;
import tv.athena.live.streambase.services.LineProtocolTest;
import tv.athena.live.streambase.services.base.BaseService;
import tv.athena.live.streambase.services.base.Operation;
import tv.athena.live.streambase.services.core.JsonUnpack;
import tv.athena.live.streambase.services.core.Mob;
import tv.athena.live.streambase.services.core.Pack;
import tv.athena.live.streambase.services.core.Unpack;

public class HydraServiceProxy extends BaseService {
    /**
     * Service types whose payloads are compressed. Both request encoding and response decoding
     * consult it, without taking the instance lock.
     */
    public final HashSet compressedTypes;
    /**
     * Service types that onMessage sends to the custom decoder, which takes priority over the
     * normal decode path.
     */
    public final HashSet customDecodeTypes;
    /**
     * Broadcast listeners keyed by "svcType|svcId|methodId", in the same form handleBroadcast
     * builds.
     */
    public final HashMap<String, List<BroadcastListener>> broadcastLists = new HashMap<>();
    public HydraStateListener stateListener;
    /** The transport's current state, kept from onStateChanged. */
    private final MutableStateFlow<Hydra.State> stateFlow = StateFlowKt.MutableStateFlow(Hydra.getState());
    /**
     * Service types this proxy has sent requests for; onMessage drops data of any other type.
     * Guarded by the instance lock.
     */
    public final HashSet<Integer> serviceTypes;

    /**
     * Holder idiom: INSTANCE is created when this class is first initialised, that is on the first
     * getInstance call, and JVM class initialisation guarantees a single instance.
     */
    public static class SingletonHolder {
        public static final HydraServiceProxy INSTANCE;

        static {
            HydraServiceProxy proxy = new HydraServiceProxy();
            INSTANCE = proxy;
        }

        public SingletonHolder() {
        }
    }

    public HydraServiceProxy(){
        super("sv==Service");
        this.serviceTypes = new HashSet<>();
        this.compressedTypes = new HashSet<>();
        this.customDecodeTypes = new HashSet<>();
    }

    public static HydraServiceProxy getInstance() {
        return HydraServiceProxy.SingletonHolder.INSTANCE;
    }

    /**
     * Required by BaseService, which never calls it; launches run through LaunchTask instead.
     */
    @Override
    public Runnable createTask() {
        return () -> { };
    }

    /** Parses a decimal sid; null or malformed input gives 0 (logged). */
    private static long parseSid(String sid) {
        try {
            return Long.parseLong(sid);
        } catch (Throwable th) {
            HydraLogger.error("SafeTypeParser", "parseLong: error:", th);
            return 0L;
        }
    }

    /** Send time and ids of one request, kept under its trace id until the reply arrives. */
    public static final class TimeCost {
        public final long startTime;
        public final int max;
        public final int min;
        public final int serviceType;

        public TimeCost(long startTime, int max, int min, int serviceType) {
            this.startTime = startTime;
            this.max = max;
            this.min = min;
            this.serviceType = serviceType;
        }

        @Override
        public String toString() {
            return "TimeCost(startTime=" + startTime + ", max=" + max + ", min=" + min + ", serviceType=" + serviceType + ")";
        }
    }

    @Override
    public final void onStateChanged(Hydra.State state) {
        // Copies the field once, so a concurrent reset to null can't slip in between the check and
        // the call.
        stateFlow.setValue(state);
        HydraStateListener listener = this.stateListener;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    // Callers name the listener field channelStateListener, the service tag tag, the broadcast
    // listeners broadcastMap and addServiceType registerServiceType.
    public final HydraStateListener getChannelStateListener() {
        return stateListener;
    }

    public final void setChannelStateListener(HydraStateListener listener) {
        stateListener = listener;
    }

    public final String getTag() {
        return serviceTag;
    }

    public final HashMap<String, List<BroadcastListener>> getBroadcastMap() {
        return broadcastLists;
    }

    public final void registerServiceType(int type) {
        addServiceType(type);
    }

    public final StateFlow<Hydra.State> getStateFlow() {
        return stateFlow;
    }

    /** Suspends until the transport reports it is logged in (at once when it already is). */
    public final Object awaitLoggedIn(Continuation<? super Hydra.State> continuation) {
        return FlowKt.first(stateFlow, (state, c) -> state == Hydra.State.LoggedIn, continuation);
    }

    @Override
    public final void onServiceReady() {
        // Re-subscribes everything recorded in the inherited callbacks and pendingTasks lists now
        // that the service is ready. Normal subscriptions go first, then custom ones.
        ArrayList callbacks = this.callbacks;
        StringBuilder sb = new StringBuilder();
        sb.append("onServiceReady recover Subcrible size = ");
        sb.append(callbacks.size());
        String str = this.serviceTag;
        HydraLogger.info(str, sb.toString());
        Hydra.subscribe(callbacks);
        printRecoverList(callbacks);
        ArrayList customPendingTasks = this.pendingTasks;
        HydraLogger.info(str, "onServiceReady recover custom Subcrible size = " + customPendingTasks.size());
        Hydra.subscribeCustom(customPendingTasks);
        printRecoverList(customPendingTasks);
    }

    @Override
    public final void onMessage(String traceId, int svcType, Message message) {
        HydraLogger.info(this.serviceTag, "processSvcData traceId = " + traceId + "; svcType = " + svcType);
        // Each sent request left a TimeCost under its trace id. Matching it here logs the
        // elapsed time, and removing the entry means each trace id is timed once.
        SharedCacheHolder sharedCache = SharedCacheHolder.INSTANCE;
        synchronized (sharedCache) {
            HashMap map = SharedCacheHolder.INSTANCE.getCache();
            if (map.keySet().contains(traceId)) {
                TimeCost bean = (TimeCost) map.get(traceId);
                // A null bean gives a start time of 0, so the logged cost becomes the current
                // epoch time in milliseconds.
                long startTime = bean != null ? bean.startTime : 0L;
                long durationInMillis = System.currentTimeMillis() - startTime;
                HydraLogger.verbose("TimeCostUtil",
                        new StringBuilder("costTime = ").append(durationInMillis).append(" , max = ")
                        .append(bean != null ? Integer.valueOf(bean.max) : null).append(";  min = ")
                        .append(bean != null ? Integer.valueOf(bean.min) : null).append("; serviceType = ")
                        .append(bean != null ? Integer.valueOf(bean.serviceType) : null).toString());
                map.remove(traceId);
            }
        }

        // Both membership checks take the instance lock because addServiceType can change the set
        // from the sending thread.
        boolean shouldProcess;
        synchronized (this) {
            shouldProcess = this.serviceTypes.contains(svcType);
        }
        boolean shouldUseCustomDecode;
        synchronized (this) {
            shouldUseCustomDecode = this.customDecodeTypes.contains(svcType);
        }

        String tag = this.serviceTag;
        StringBuilder sb = new StringBuilder();
        sb.append("processSvcData");
        sb.append(" shouldProcess:");
        sb.append(shouldProcess);
        sb.append(" shouldUseCustomDecode : ");
        sb.append(shouldUseCustomDecode);
        sb.append(", svcType:");
        sb.append(svcType);
        sb.append(", ");
        String serviceTypeStr;
        // The set is iterated under the same lock, so a concurrent add can't throw
        // ConcurrentModificationException mid-loop.
        synchronized (this) {
            StringBuilder typesBuilder = new StringBuilder();
            typesBuilder.append("ourServiceType: ");
            for (Integer type : this.serviceTypes) {
                typesBuilder.append(type);
                typesBuilder.append("; ");
            }
            serviceTypeStr = typesBuilder.toString();
        }
        sb.append(serviceTypeStr);
        HydraLogger.debug(tag, sb.toString());
        // Custom decoding is checked first, so a type in both sets never reaches decodeResponse,
        // and a type in neither set is only logged and dropped. Example: svcType 5, registered
        // only by a sent request, goes to decodeResponse with its compression flag taken from
        // compressedTypes.
        if (shouldUseCustomDecode) {
            // The custom decoder reports through the same (appData, body, max, min) callback.
            Mob.decodeCustomResponse(message.getBody().getData(), svcType, new ProtoDecodeCallback(this, svcType));
        } else if (shouldProcess) {
            Mob.decodeResponse(message.getBody().getData(), this.compressedTypes.contains(svcType), svcType, new ProtoDecodeCallback(this, svcType));
        }
    }

    /**
     * Logs one line per subscription with its index, type, group id and app ids. Every element
     * must be a DigitGroupAndAppIds or the cast throws. The list itself is locked while it is
     * read.
     */
    public final void printRecoverList(ArrayList arrayList) {

        synchronized (arrayList) {
            int size = arrayList.size();
            StringBuilder res = new StringBuilder();
            for (int i = 0; i < size; i++) {
                DigitGroupAndAppIds bean = (DigitGroupAndAppIds) arrayList.get(i);
                res.append(" [ " + i + " ]  type " + bean.getType() + "; groupId " + bean.getId() + " types " + Arrays.toString(bean.getAppIds()));
                res.append("\n");
            }
            HydraLogger.info(this.serviceTag, "printRecoverList " + res);
        }

    }

    public static void handleJobResponse2(HydraServiceProxy proxy, int opId, int respType, byte[] resp) {
        // Removing first means each response consumes its operation, so a duplicate response for
        // the same opId finds null and is dropped after logging.
        ServiceTriple triple = proxy.removeOperation(opId);
        // Runs before the null check, so it is called for unmatched responses as well.
        LineProtocolTest.onReceiveRsp(opId);
        if (triple == null) {
            HydraLogger.error(proxy.serviceTag, "handleJobResponse() triple is nil: minorType=" + respType);
            return;
        }

        PayloadOperation op = (PayloadOperation) triple.first;
        RevenueContext revenueContext = (RevenueContext) triple.third;
        // Jsonp operations get a JsonUnpack; every other pack type gets a plain Unpack over the
        // same bytes.
        Unpack unpackData = Operation.PackType.Jsonp.equals(op.e()) ? new JsonUnpack(resp) : new Unpack(resp);
        JobResponseTask task = new JobResponseTask(proxy, op, respType, unpackData, revenueContext, opId);
        // Result handling runs on the main-thread executor, not on the calling thread.
        proxy.mainThreadExecutor.execute(task);
    }

    public static void handleBroadcast(HydraServiceProxy proxy, int svcType, int svcId, int methodId, byte[] broadcast) throws InvalidProtocolBufferNanoException, IllegalAccessException, InstantiationException {
        Locale.getDefault();
        // Example: svcType 3, svcId 10 and methodId 2 give the key "3|10|2", which must equal the
        // key the listeners were stored under.
        String bcBroadId = svcType + "|" + svcId + "|" + methodId;
        List<BroadcastListener> bcList = proxy.broadcastLists.get(bcBroadId);
        String tag = proxy.serviceTag;
        HydraLogger.debug(tag, "handleBroadcast: broadcastId:" + bcBroadId + ", bcList:" + bcList);
        if (bcList == null) {
            String msg = TextUtils2.concatIntPair(svcId, methodId, "handleBroadcast: ignore match, bcList is null, max=", ",min=");
            // Warns through KLog when a logger delegate is installed, otherwise through android
            // Log.
            if (HydraLogger.delegate != null) {
                KLog.w(tag, msg);
                return;
            }
            Log.w(tag, msg);
            return;
        }
        for (BroadcastListener broadcastListener : bcList) {
            // Each listener gets its own new Unpack over the shared bytes rather than one shared
            // reader.
            broadcastListener.onBroadcast(new Unpack(broadcast));
        }
    }


    /**
     * Hydra's service type of an operation is its service id (a()): PbService builds every
     * PayloadOperation with the configured server type there; c() is the method (uri) id.
     */
    @Override
    public final void onRequestSent(int opId, PayloadOperation operation) {
        byte[] sendData;

        // The operation's channel (the sid of its channel request) names both the top and the sub
        // channel; parseLongSafe turns the sid string into a long.
        long topSid = parseSid(operation.getChannelName());
        long subSid = topSid;
        HydraLogger.info(this.serviceTag, "pushOperation: op: type= " + Operation.PackType.Normal.name() + " svc type =" + operation.a() + " max =" + operation.a() + " min = " + operation.c() + " channel topSid = " + topSid + "channel subSid = " + subSid);

        Pack forwardPack = new Pack();
        // -10000 marks a packing failure. It becomes 0 only after pushNoTag returns normally, and
        // that 0 is the seq value in the final log line.
        long rescode = -10000;
        try {
            forwardPack.pushNoTag(operation.payload);
            rescode = 0;
        } catch (Exception ex) {
            // a failed pack keeps the error code and is reported below
        }
        if (rescode == -10000) {
            HydraLogger.error(this.serviceTag, "pushOperation: pack error");
            MultiListener.throwIllegalState("pushOperation: pack error");
            return;
        }

        // Operations with both ids set to -1 are sent as the raw packed payload. All others are
        // wrapped by Mob.encodeRequest with service id, method id, sub sid and the compression
        // flag for their type.
        if (operation.a() == -1 && operation.c() == -1) {
            sendData = forwardPack.toBytes();
        } else {
            String logPrefix = this.serviceTag + opId;
            sendData = Mob.encodeRequest(operation.a(), operation.c(), subSid, logPrefix, this.compressedTypes.contains(operation.a()), operation.a(), forwardPack.toBytes());
        }
        // Registering the type before sending lets onMessage accept replies of this type.
        addServiceType(operation.a());
        String traceId = Hydra.makeTraceId("");
        int payloadSvcType = operation.a();
        // subSid is narrowed to int for the request.
        Hydra.sendSvcData(new Hydra.SvcDataReq(traceId, "bme", payloadSvcType, (int) subSid, sendData));

        ConcurrentHashMap pendingRequestsMap = LineProtocolTest.pendingRequests;
        LineProtocolTest.sendReq(opId, rescode, operation.a(), operation.c(), operation.toRequest());
        // Stores the send time and ids under the trace id, locking the same object as onMessage,
        // which reads and removes the entry when the reply with this trace id arrives.
        synchronized (SharedCacheHolder.INSTANCE) {
            int opServiceId = operation.a();
            int opMethodId = operation.c();
            int svcType2 = operation.a();
            long timestamp = System.currentTimeMillis();
            TimeCost bean = new TimeCost(timestamp, opServiceId, opMethodId, svcType2);
            SharedCacheHolder.INSTANCE.getCache().put(traceId, bean);
            HydraLogger.verbose("TimeCostUtil", "timeCostBean = " + bean);
        }

        String tag = this.serviceTag;
        StringBuilder sb = new StringBuilder("sig1== pushOperation22: request has send op: seq = ").append(rescode).append(" op: type= ");
        sb.append(Operation.PackType.Normal.name());
        sb.append(" svc type =");
        sb.append(operation.a());
        sb.append(" max =");
        sb.append(operation.a());
        sb.append(" min = ");
        sb.append(operation.c());
        sb.append(" channel topSid = ");
        sb.append(topSid);
        CommonHelpers.appendLongAndString(subSid, " channel subSid = ", " region = bme trace id = ", sb);
        sb.append(traceId);
        HydraLogger.info(tag, sb.toString());
    }

    /**
     * Synchronized to pair with the locked reads in onMessage. Adding a type that is already
     * present does nothing and logs nothing.
     */
    public final synchronized void addServiceType(int type) {
        HashSet serviceTypes = this.serviceTypes;
        if (!serviceTypes.contains(type)) {
            HydraLogger.info(this.serviceTag, "addServiceTypeToSet:" + type + ", cur size:" + serviceTypes.size());
            serviceTypes.add(type);
        }
    }

    @Override
    public final void onRequestCancelled(PayloadOperation operation) {
    }

    /**
     * A discarded operation needs nothing: only a URI request would have an opId -> uri entry to
     * clean up, and PayloadOperation is never a URI request.
     */
    @Override
    public final void onRequestDiscarded(PayloadOperation operation) {
    }
}
