/*
 * Receives revenue messages and passes their payloads to subscribers. The constructor puts a
 * bounded executor into the inherited field j. h() walks subscribersByOpId and then notifies every
 * ReadyCallback. j(...) hands a message body, with a fresh ResponseHandler, to
 * Mob.decodeResponseSeq only when the message's URI is in SubscriptionRegistry's list. popOpId
 * maps a request sequence to its operation id and removes it, while processBroadcast and
 * processUnicast copy a payload, read its header and notify the subscriber.
 */
package unnamed;

import android.text.TextUtils;

import com.hydra.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tv.athena.live.streambase.services.core.Mob;
import tv.athena.live.streambase.services.core.Unpack;
import tv.athena.live.streambase.services.revenue.RevenueType;

public class RevenueService2 extends tv.athena.live.streambase.services.base.a {
    public static final int DEFAULT_ID = 0;

    // Maps a request sequence to its operation id.
    public final ConcurrentHashMap<String, Integer> seqToOpId = new ConcurrentHashMap<>();

    public final HashMap<String, List<RevenueSubscriber>> subscribersByOpId = new HashMap<>();

    /**
     * Held locked while h() notifies, so callbacks run one at a time, in insertion order, on the
     * thread that calls h().
     */
    public final ArrayList<ReadyCallback> readyListeners = new ArrayList<>();

    public RevenueService2() {
        super("MidGift:MidPay:Service");
        b = false;
        HydraLogger.d(a_4, "new LpfRevenueService isHydraLogPrint:" + b);
        // Threads past the 2 core ones start only when the 64-slot queue is full; with 5 busy and
        // 64 queued, DiscardOldestPolicy drops the oldest waiting task to admit the new one.
        ThreadPoolExecutor extraExecutor = new ThreadPoolExecutor(
                2,
                5,
                30,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(64),
                new tv.athena.live.streambase.services.base.a.e("LpfR"),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        // Core threads also end after 30 idle seconds, so an idle service keeps no threads.
        extraExecutor.allowCoreThreadTimeOut(true);
        HydraLogger.d(a_4, "setExtraExecutor() called with: extraExecutor = [" + extraExecutor + "]");
        this.j = extraExecutor;
    }

    public static class InstanceHolder {
        /**
         * Created once, when InstanceHolder is first loaded, so reading it needs no lock.
         */
        public static final RevenueService2 instance = new RevenueService2();
    }


    @Override
    public final void h() {
        HydraLogger.d(a_4, "onServiceReady");
        synchronized (subscribersByOpId) {
            for (List<RevenueSubscriber> revenueSubscribers : subscribersByOpId.values()) {
                boolean toSubscribe = revenueSubscribers.size() > 0;
                RevenueType revenueBroadcast = null;
                if (toSubscribe) {
                    final RevenueSubscriber subscriber = revenueSubscribers.get(0);
                    subscriber.getServiceType();
                    revenueBroadcast = RevenueType.GIFT;
                    throw null;
                }
                HydraLogger.d(a_4, "handleSubscribeOnServiceReady toSubscribe:" + toSubscribe + " revenueBroadcast:" + revenueBroadcast);
            }
        }
        synchronized (readyListeners) {
            for (ReadyCallback listener : readyListeners) {
                listener.onReady();
            }
        }

    }

    @Override
    public final void j(String appId, int toUri, final Message message) {
        ArrayList<?> supportedUris;
        // Only the list reference is read under the class lock; contains runs after the lock is
        // released.
        synchronized (SubscriptionRegistry.class) {
            supportedUris = SubscriptionRegistry.supportedUris;
        }
        // toUri is boxed to Integer for the lookup; messages with other URIs are dropped without
        // logging.
        boolean canHandleUri = supportedUris.contains(toUri);
        if (canHandleUri) {
            ResponseHandler responseHandler = new ResponseHandler(this);
            Mob.decodeResponseSeq(message.getBody().getData(), responseHandler);
        }
    }

    @Override
    public final void e(PayloadOperation payloadOperation) {

    }

    @Override
    public final void k(int serverUri, PayloadOperation payloadOperation) {

    }

    @Override
    public final void f(PayloadOperation payloadOperation) {

    }

    @Override
    public final void d(RevenueContext revenueContext, PayloadOperation op, RetryStrategy retry) {

        // op must not be null, because getServiceType is called to build this text; the method
        // only logs.
        HydraLogger.d(a_4, "launch3 revenue op = " + op + " serviceType:" + op.getServiceType() + " retry:" + retry);
        HydraLogger.d(a_4, "launch3 revenue error ignore op:" + op);

    }

    /**
     * Returns -1 for a null or empty key, or for a key with no entry. With {"s1"=7}, popOpId("s1",
     * "x") returns 7 and removes the entry, so a repeat call returns -1; an id of 0 or below is
     * returned but stays mapped.
     */
    public final int popOpId(String key, String from) {
        synchronized (seqToOpId) {
            int opId = -1;
            if (!TextUtils.isEmpty(key)) {
                for (Map.Entry<String, Integer> entry : seqToOpId.entrySet()) {
                    if (key.equals(entry.getKey())) {
                        opId = entry.getValue();
                        break;
                    }
                }
                HydraLogger.d(a_4, "opIdFromSeq before rm, seqToOpId = " + seqToOpId + ", seq = " + key + ", opId = " + opId + " from:" + from);
                if (opId > 0) {
                    seqToOpId.remove(key);
                }
                HydraLogger.d(a_4, "opIdFromSeq after rm, seqToOpId = " + seqToOpId + ", seq = " + key + ", opId = " + opId + " from:" + from);
            }
            return opId;
        }
    }

    public final void processBroadcast(final RevenueSubscriber subscriber, final byte[] data, long sourceUri) {
        try {
            // The copy gives Unpack its own array; if data is null or a read throws, the error is
            // logged and the subscriber isn't called.
            byte[] copy = new byte[data.length];
            System.arraycopy(data, 0, copy, 0, data.length);
            Unpack unpack = new Unpack(copy);
            //解mob包的body
            unpack.popUint32().longValue();
            unpack.popUint32().longValue();
            unpack.popUint16().intValue();
            subscriber.onBroadcast();
            HydraLogger.d(a_4, "processBro appId:0");
        } catch (Exception e) {
            HydraLogger.error(a_4, "processBro error appId:0 msg:" + e.getLocalizedMessage());
        }
    }

    public final void processUnicast(final RevenueSubscriber subscriber, final byte[] data, long sourceUri) {
        try {
            final byte[] copy = new byte[data.length];
            System.arraycopy(data, 0, copy, 0, data.length);
            final Unpack unpack = new Unpack(copy);
            // Two 32-bit fields and one 16-bit field are read and discarded, so onUnicast runs
            // only once this header reads without error.
            unpack.popUint32().longValue();
            unpack.popUint32().longValue();
            unpack.popUint16().intValue();
            subscriber.onUnicast();
            HydraLogger.d(a_4, "processUnicast appId:0");
        } catch (Exception e) {
            HydraLogger.error(a_4, "processUnicast error appId:0 msg:" + e.getLocalizedMessage());
        }
    }


}
