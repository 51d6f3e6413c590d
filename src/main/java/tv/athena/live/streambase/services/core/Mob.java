/*
 * Builds outgoing request frames and parses incoming ones for a binary layout in which each frame
 * starts with two uint16 type ids and a uint16-keyed string header map, followed by a body that
 * may be zlib-compressed. Request headers combine fixed keys, values read from the builder stored
 * by setServiceParamsBuilder, and extra entries from setBusinessHeaderParams, so those setters
 * must run before encodeRequest for the fields to be filled. Decoders return nothing: each reports
 * through a callback interface, and parse failures end in onError or onFailure rather than a
 * thrown exception. All state is static and shared by every caller: the builder, the compression
 * switch, the field interceptor and the business header map.
 */
package tv.athena.live.streambase.services.core;

import androidx.annotation.Keep;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.json.JSONObject;

import unnamed.ServiceParamsBuilder;
import unnamed.SubscriptionRegistry;
import unnamed.FieldInterceptor;
import unnamed.HydraLogger;

/**
 * 进行Mob协议包的打包和解包
 *
 */
@Keep
public class Mob {

    private static final String TAG = "Mob";

    /**
     * Sent under RequestType on every request as the body format.
     */
    private static final String ProtoBuf = "protobuf";

    /**
     * Sent under PlatformKey on every request; it never changes.
     */
    private static final String PlatformAndroid = "1";

    // compose unit16 params key and value
    //appData key
    private static final Uint16 AppDataKey = new Uint16(5);

    //devModel
    private static final Uint16 DevModelKey = new Uint16(7);
    //deviceID
    private static final Uint16 DeviceIDKey = new Uint16(3);
    //version
    private static final Uint16 VersionKey = new Uint16(6);
    // appid
    private static final Uint16 AppIDKey = new Uint16(65012);

    private static final Uint16 PlatformKey = new Uint16(2);

    private static final Uint16 SubChannelIdKey = new Uint16(1);

    private static final Uint16 RequestType = new Uint16(10);

    private static final Uint16 HDID = new Uint16(65011);

    private static final Uint16 Trace_Key = new Uint16(25);

    /**
     * The three host keys are sent on every request, filled by getHostVersion, getHostName and
     * getHostId.
     */
    private static final Uint16 HostVersion_Key = new Uint16(6666);

    private static final Uint16 HostName_Key = new Uint16(6667);

    private static final Uint16 HostId_Key = new Uint16(6668);

    /**
     * Null until setServiceParamsBuilder runs; while it is null the getters supply empty strings.
     */
    private static ServiceParamsBuilder mBuilder = null;

    /**
     * Read on each encodeRequest, only on the 64k path; it starts false and is set by
     * zLibCompress.
     */
    private static boolean sCompressRequest;

    /**
     * Checked after the header map is parsed in decodeResponse and decodeCustomResponse; when it
     * reports intercepted, the frame is dropped with no callback at all, neither onResponse nor
     * onError.
     */
    private static FieldInterceptor mFieldInterceptor = null;

    /**
     * Extra header entries merged into every request; setBusinessHeaderParams replaces it with the
     * caller's own map, so later edits to that map show up in later requests, and a null map makes
     * initBusinessHeaderParams throw NullPointerException.
     */
    private static HashMap<Uint16, String> businessUnit16Params = new HashMap<>();

    /**
     * 设置字段拦截器，拦截时丢弃解码的回包
     */
    public static void setFieldInterceptor(FieldInterceptor interceptor) {
        HydraLogger.debug(TAG, "setFieldInterceptor " + interceptor);
        // Applies from the next decoded frame on; null turns interception off.
        mFieldInterceptor = interceptor;
    }

    //编码请求数据
    public static byte[] encodeRequest(int maxID,
                                       int minID,
                                       long subChannelId,
                                       String appData,
                                       boolean is64kEnable,
                                       int svcType,
                                       byte[] subReq) {
        // This field order is the layout decodeResponse reads back: maxID, minID, header map, then
        // body.
        Pack pack = new Pack();
        pack.push(new Uint16(maxID));
        pack.push(new Uint16(minID));
        // A fresh trace id is made for every request, so two requests never share one.
        String seqTraceID = getTraceId();

        HashMap<Uint16, String> uint16StringHashMap = new HashMap<>();
        uint16StringHashMap.put(AppDataKey, appData);
        uint16StringHashMap.put(SubChannelIdKey, String.valueOf(subChannelId));
        uint16StringHashMap.put(PlatformKey, PlatformAndroid);
        uint16StringHashMap.put(RequestType, ProtoBuf);
        uint16StringHashMap.put(Trace_Key, seqTraceID);
        uint16StringHashMap.put(DevModelKey, getDevModel());
        uint16StringHashMap.put(DeviceIDKey, getDeviceId());
        uint16StringHashMap.put(VersionKey, getVersion());
        uint16StringHashMap.put(AppIDKey, getAppId());
        uint16StringHashMap.put(HDID, getHidid());
        uint16StringHashMap.put(HostVersion_Key, getHostVersion());
        uint16StringHashMap.put(HostName_Key, getHostName());
        uint16StringHashMap.put(HostId_Key, getHostId());
        // Business entries are merged last, so one that the map treats as the same key as a
        // built-in entry replaces the built-in value.
        initBusinessHeaderParams(uint16StringHashMap);

        MarshalContainer.marshalMapUint16String(pack, uint16StringHashMap);

        if (is64kEnable) {
            // An empty leading field, matching the popBytes slot that decodeResponse reads before
            // the compression flag, so both sides agree on the layout.
            pack.push(new Uint16(0));
            // The receiver inflates only when this flag is exactly 1.
            pack.push(new Uint32(sCompressRequest ? 1 : 0));
            // The length before compression is recorded; e.g. a 3000-byte body that deflates to
            // 900 bytes is sent with 3000 here and a 900-byte payload after it.
            pack.push(new Uint32(subReq.length));
            int length = subReq.length;
            long timeNow = System.currentTimeMillis();
            if (sCompressRequest) {
                // compress returns the input unchanged if deflating fails.
                subReq = compress(subReq);
            }
            long performanceCost = System.currentTimeMillis() - timeNow;

            int postLength = subReq.length;
            // Written in the 32-bit-length form that decodeResponse reads back with popBytes32.
            pack.pushString32(subReq);

            final StringBuilder debugInfo = new StringBuilder();
            debugInfo.append("encodeRequest64k >>>>> svcType: ")
                    .append(svcType)
                    .append(", majorType: ")
                    .append(maxID)
                    .append(", minorType: ")
                    .append(minID)
                    .append(", sCompressRequest: ")
                    .append(sCompressRequest)
                    .append(", beforeZipLength: ")
                    .append(length)
                    .append(", afterZipLength: ")
                    .append(postLength)
                    .append(", compress cost: ")
                    .append(performanceCost)
                    .append(", subCID: ")
                    .append(subChannelId)
                    .append(", versionKey: ")
                    .append(getVersion())
                    .append(", appIdKey: ")
                    .append(getAppId())
                    .append(", hostId:")
                    .append(getHostId());
            HydraLogger.debug(TAG, debugInfo.toString());
        } else {
            // Without 64k the body is a single field and is never compressed; sCompressRequest is
            // ignored.
            pack.push(subReq);
            final StringBuilder debugInfo = new StringBuilder();
            debugInfo.append("encodeRequest , svcType=")
                    .append(svcType)
                    .append(", majorType: ")
                    .append(maxID)
                    .append(", minorType: ")
                    .append(minID)
                    .append(", versionKey: ")
                    .append(getVersion())
                    .append(", appIdKey: ")
                    .append(getAppId())
                    .append(", hostId=")
                    .append(getHostId());
            HydraLogger.debug(TAG, debugInfo.toString());
        }

        return pack.toBytes();
    }

    /**
     * Routes a frame by its uri: one fixed uri is an ordinary reply parsed further, uris listed in
     * SubscriptionRegistry go to onBroadcast or onUnicast with the whole original frame, and any
     * other uri is only logged, with no callback.
     */
    public static void decodeResponseSeq(byte[] bytes, SeqResponseCallback responseCallback) {
        try {
            // Parsing works on a copy; the broadcast and unicast callbacks receive the caller's
            // array, header included.
            byte[] copyBytes = new byte[bytes.length];
            System.arraycopy(bytes, 0, copyBytes, 0, bytes.length);
            Unpack unpack = new Unpack(copyBytes);
            // The header is uint32 size, uint32 uri and uint16 code; size and code are only
            // logged.
            long size = unpack.popUint32().longValue();
            long uri = unpack.popUint32().longValue();
            int resCode = unpack.popUint16().intValue();
            HydraLogger.info(TAG, "decodeResponseSeq size:" + size + " uri:" + uri + " code:" + resCode);
            // Only this exact uri takes the ordinary-reply path, and the subscription lists are
            // not consulted for it.
            if (uri == 4040225123L) {//普通回包
                HydraLogger.debug(TAG, "decode type response uri:" + uri);
                decodeResponseSeqData(unpack, responseCallback);
            } else {
                ArrayList<?> broadcastUris;
                // Only the list reference is read under the class lock; contains runs after the
                // lock is released. The uri is boxed to Long, so list entries must be Long to
                // match; an Integer with the same number does not.
                synchronized (SubscriptionRegistry.class) {
                    broadcastUris = SubscriptionRegistry.broadcastUris;
                }
                if (broadcastUris.contains(uri)) { //广播回包
                    HydraLogger.debug(TAG, "decode type bro uri:" + uri);
                    responseCallback.onBroadcast(bytes, uri);
                } else {
                    ArrayList<?> unicastUris;
                    synchronized (SubscriptionRegistry.class) {
                        unicastUris = SubscriptionRegistry.unicastUris;
                    }
                    // Unicast is checked only when broadcast did not match, so a uri in both lists
                    // goes to onBroadcast.
                    if (unicastUris.contains(uri)) {
                        HydraLogger.debug(TAG, "decode type unicast uri:" + uri);
                        responseCallback.onUnicast(bytes, uri);
                    } else {
                        HydraLogger.debug(TAG, "decode type not renvene Protocol uri:" + uri);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including one thrown by a callback after delivery, ends here and adds
            // an onError.
            HydraLogger.warn(TAG, "decode type error Exception " + e);
            responseCallback.onError();
        }
    }

    /**
     * Reads the ordinary-reply body that follows the header popped in decodeResponseSeq; it
     * catches its own failures, so the caller's catch is not reached for them.
     */
    private static void decodeResponseSeqData(Unpack unpack, SeqResponseCallback responseCallback) {
        try {
            // A second code field, separate from the one in the frame header.
            int resCode = unpack.popUint16().intValue();
            int version = unpack.popUint8().intValue();
            int appId = unpack.popUint16().intValue();
            int cmd = unpack.popUint16().intValue();
            byte[] jsonData = unpack.popBytes32();
            String seq = "";
            HydraLogger.info(TAG, "decodeResponseSeqData-----result:" + resCode + "--version:" + version + "--appId:" + appId + "--cmd:" + cmd);
            byte[] jsonDataCopy = new byte[jsonData.length];
            System.arraycopy(jsonData, 0, jsonDataCopy, 0, jsonData.length);
            ByteBuffer buffer = ByteBuffer.wrap(jsonDataCopy);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The whole field is decoded as UTF-8 and parsed as JSON; bytes that are not JSON
            // throw and lead to onError.
            String jsonDataStr = popStingWithOutLength(buffer);
            JSONObject jsonObject = new JSONObject(jsonDataStr);
            // optString gives "" when "seq" is absent, so such a reply still reaches
            // onSeqResponse, with an empty seq.
            seq = jsonObject.optString("seq");
            HydraLogger.info(TAG, "decodeResponseSeqData seq:" + seq);
            // The callback receives the jsonData array itself, not the copy wrapped in the buffer.
            responseCallback.onSeqResponse(seq, cmd, jsonData);
        } catch (Exception e) {
            HydraLogger.warn(TAG, "[decodeResponseSeqData] Exception " + e);
            responseCallback.onError();
        }
    }

    /**
     * Succeeds only if bytes follow the 10-byte header: a 14-byte frame yields a 4-byte payload
     * and onSuccess, while a frame of exactly 10 bytes gives onFailure.
     */
    public static void decodeResponseUri(byte[] bytes, UriResponseCallback responseCallback) {
        try {
            Unpack unpack = new Unpack(bytes);
            int resSize = unpack.popUint32().intValue();
            int resUri = unpack.popUint32().intValue();
            int resCode = unpack.popUint16().intValue();
            if (bytes.length > 10) {
                byte[] payload = new byte[bytes.length - 10];
                // The payload is copied only so its length can be logged; it is not passed to the
                // callback.
                System.arraycopy(bytes, 10, payload, 0, payload.length);
                responseCallback.onSuccess();
                HydraLogger.debug(TAG, String.format("decodeResponseUri len=%d, uri=%d, resCode=%d, payload.length=%d", resSize, resUri, resCode, payload.length));
            } else {
                responseCallback.onFailure();
            }
        } catch (Throwable throwable) {
            // Catching Throwable means every failure, errors included, ends in onFailure.
            HydraLogger.warn(TAG, "[decodeResponseUri] throwable " + throwable);
            responseCallback.onFailure();
        }
    }

    /**
     * Decodes frames in the encodeRequest layout; is64kEnable picks which body layout is expected,
     * so both ends must agree on it.
     */
    public static void decodeResponse(byte[] bytes, boolean is64kEnable, int svcType, ResponseCallback responseCallback) {

        boolean zLibCompress = false;

        // Declared outside the try so the error log shows the ids reached before a failure; they
        // stay 0 if parsing fails first.
        int maxID = 0, minID = 0;

        try {
            // 解码sub消息
            Unpack unpack = new Unpack(bytes);

            maxID = unpack.popUint16().intValue();
            minID = unpack.popUint16().intValue();

            HashMap<Uint16, String> mapUint16String = new HashMap<>();
            UnmarshalContainer.unmarshalMapUint16String(unpack, mapUint16String);

            // The header map is consumed before this check, so interception drops a frame only
            // after its header parses.
            if (mFieldInterceptor != null && mFieldInterceptor.isIntercepted()) {
                return;
            }

            ///@Note: appData 可能为空
            String appData = mapUint16String.get(AppDataKey);
            // Absent and empty values both become null, so onResponse never gets an empty appData.
            appData = (appData == null || appData.isEmpty()) ? null : appData;

            byte[] oldData;
            byte[] subRsp = null;
            if (is64kEnable) {
                oldData = unpack.popBytes();
                // Exactly 1 means compressed; any other value, including 0, leaves the body as
                // read.
                if (unpack.popUint32().longValue() == 1) {
                    zLibCompress = true;
                }
                /*uncompress length*/
                Uint32 beforeZipLength = unpack.popUint32();


                subRsp = unpack.popBytes32();

                int length = subRsp.length;

                long timeNow = System.currentTimeMillis();
                if (zLibCompress) {
                    // On inflate failure deCompress logs and returns the bytes it was given, so no
                    // exception reaches this method.
                    subRsp = deCompress(subRsp);
                }
                long performanceCost = System.currentTimeMillis() - timeNow;

                int postLength = subRsp.length;
                HydraLogger.debug(TAG, "decodeResponse64k <<<<< svcType:" + svcType + ", majorType:" + maxID + ", minorType:" + minID
                        + ", zLibCompress:" + zLibCompress + ", beforeUnZipLength:" + beforeZipLength + ", realLength:" + length + ", deCompress cost:" + performanceCost + ", afterUnZipLength:" + postLength + "，oldData size:" + oldData.length);
            } else {
                oldData = unpack.popBytes();
                subRsp = oldData;
                // If the first field is empty but bytes remain, the body is taken from a following
                // 32-bit-length field; e.g. an empty first field followed by a 500-byte field
                // yields that 500-byte body.
                if ((subRsp == null || subRsp.length == 0) && unpack.size() > 0) {
                    subRsp = unpack.popBytes32();
                }
                // An empty body is still delivered; it only causes a warning.
                if (subRsp == null || subRsp.length == 0)
                    HydraLogger.warn(TAG, "decodeResponse receive empty payload?, max=" + maxID + ", min=" + minID
                            + ", svcType=" + svcType);
            }
            // Exceptions from onResponse, its checked ones included, are caught below and become
            // onError after onResponse has already run.
            responseCallback.onResponse(appData, subRsp, maxID, minID);
        } catch (Exception e) {
            StringBuilder ET = new StringBuilder();
            ET.append("decodeResponse >>> byte length:").append(bytes.length).append(",max.min=").append(maxID).append(".").append(minID);
            ET.append(",is64kData:").append(is64kEnable).append(",svcType:").append(svcType).append(",error");

            HydraLogger.error(TAG, ET.toString(), e);
            responseCallback.onError();
        }
    }

    /**
     * Works like the non-64k path of decodeResponse but never decompresses, and picks the second
     * field by reader position against limit instead of by emptiness: any bytes after the first
     * field replace it, even when it is non-empty.
     */
    public static void decodeCustomResponse(byte[] bytes, int svcType, ResponseCallback responseCallback) {
        int maxID = 0;
        int minID = 0;
        Exception exception = null;
        try {
            // 解码sub消息
            Unpack unpack = new Unpack(bytes);
            maxID = unpack.popUint16().intValue();
            minID = unpack.popUint16().intValue();
            HashMap<Uint16, String> mapUint16String = new HashMap<>();
            UnmarshalContainer.unmarshalMapUint16String(unpack, mapUint16String);
            if (mFieldInterceptor != null && mFieldInterceptor.isIntercepted()) {
                return;
            }
            String appData = mapUint16String.get(AppDataKey);
            appData = (appData == null || appData.isEmpty()) ? null : appData;

            byte[] oldData = unpack.popBytes();
            int oldLength = unpack.getPosition();
            int limit = unpack.getLimit();
            HydraLogger.debug(TAG, "decodeCustomResponse position " + oldLength + " limit " + limit);
            byte[] subRsp = oldData;
            if (oldLength < limit) {
                subRsp = unpack.popBytes32();
            }
            int realLength = subRsp.length;
            long timeNow = System.currentTimeMillis();


            long performanceCost = System.currentTimeMillis() - timeNow;

            int postLength = subRsp.length;
            HydraLogger.debug(TAG, "decodeCustomResponse <<<<< svcType:" + svcType + ", majorType:" + maxID + ", minorType:" + minID
                    + ", realLength:" + realLength + ", deCompress cost:" + performanceCost + ", afterUnZipLength:" + postLength + "，oldData size:" + oldData.length);
            responseCallback.onResponse(appData, subRsp, maxID, minID);
        } catch (Exception e) {
            // The error is kept and handled after the try, so logging happens and then onError
            // runs once.
            exception = e;
        }

        if (exception != null) {
            StringBuilder ET = new StringBuilder();
            ET.append("decodeCustomResponse >>> byte length:").append(bytes.length).append(",max").append(maxID).append(", min = ").append(minID);
            ET.append(",svcType:").append(svcType).append(",error");
            HydraLogger.error(TAG, ET.toString(), exception);
            responseCallback.onError();
        }
    }

    /**
     * Joins a random UUID and the current epoch millis with a dash, giving the form uuid-millis;
     * no shared state is touched.
     */
    public static String getTraceId() {
        String uuid = UUID.randomUUID().toString();
        String timestamp = "-" + System.currentTimeMillis();
        return uuid + timestamp;
    }


    /**
     * Mob中必须字段，从ServiceParamsBuilder拿
     */

    private static String getVersion() {
        String version = "";
        // With no builder this logs a warning and sends the empty string; otherwise the builder's
        // appVersion is used as it stands.
        if (mBuilder == null) {
            HydraLogger.warn(TAG, "getVersion but mBuilder == null");
        } else {
            return mBuilder.mAppVersion;
        }
        return version;
    }

    private static String getHidid() {
        String hiidid = "";
        if (mBuilder == null) {
            HydraLogger.warn(TAG, "getHidid but mBuilder == null");
        } else {
            return "";
        }
        return hiidid;
    }

    private static String getAppId() {
        String appId = "";
        if (mBuilder == null) {
            HydraLogger.warn(TAG, "getAppId but mBuilder == null");
        } else {
            return "";
        }
        return appId;
    }

    private static String getHostVersion() {
        String hostVersion = "";
        if (mBuilder == null) {
            HydraLogger.warn(TAG, "getHostVersion but mBuilder == null");
        } else {
            return "";
        }
        return hostVersion;
    }

    private static String getHostName() {
        String hostName = "";
        if (mBuilder == null) {
            HydraLogger.warn(TAG, "getHostName but mBuilder == null");
        } else {
            return "";
        }
        return hostName;
    }

    private static String getHostId() {
        String hostId = "";
        if (mBuilder == null) {
            HydraLogger.warn(TAG, "getAppId but mBuilder == null");
        } else {
            return "";
        }
        return hostId;
    }

    private static String getDeviceId() {
        String deviceId = "";
        if (mBuilder == null) {
            return deviceId;
        } else {
            return "";
        }
    }

    private static String getDevModel() {
        String devModel = "";
        // No warning here; a null device model becomes "" so the header always gets a non-null
        // string.
        if (mBuilder == null) {
            return devModel;
        } else {
            return mBuilder.deviceModel == null ? "" : mBuilder.deviceModel;
        }
    }

    /**
     * zlib压缩，失败时返回原数据
     */
    private static byte[] compress(byte[] bys) {
        // Each call creates and ends its own Deflater at the default level, so no deflater state
        // is shared between requests.
        Deflater mDeflater = new Deflater();
        mDeflater.reset();
        mDeflater.setInput(bys);
        mDeflater.finish();
        // The output buffer starts at the input size and grows if needed.
        ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream(
                bys.length);
        try {
            byte[] bt = new byte[1024];
            // Output is drained 1024 bytes at a time; finished() can become true only because
            // finish() was called above.
            while (!mDeflater.finished()) {
                int length = mDeflater.deflate(bt);
                mByteArrayOutputStream.write(bt, 0, length);
            }
            // Reached only on success; if any step throws, the original array is returned instead.
            bys = mByteArrayOutputStream.toByteArray();
        } catch (Throwable e) {
            HydraLogger.error(TAG, "compress write error:", e);
        } finally {
            try {
                mByteArrayOutputStream.close();
            } catch (Throwable e) {
                HydraLogger.error(TAG, "compress close error:", e);
            }
        }
        mDeflater.end();
        return bys;
    }


    /**
     * zlib解压，失败时返回原数据
     */
    private static byte[] deCompress(byte[] bys) {
        // Each call uses its own Inflater, released by end() before returning.
        Inflater inflater = new Inflater();
        inflater.reset();
        inflater.setInput(bys);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bys.length);
        try {
            byte[] buff = new byte[1024];
            while (!inflater.finished()) {
                int length = inflater.inflate(buff);
                // 数据不完整时inflate不再前进，避免死循环
                if (length == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("incomplete zlib data");
                }
                baos.write(buff, 0, length);
            }
            // On any failure, including the incomplete-data throw, the compressed input is
            // returned unchanged and the caller receives no error.
            bys = baos.toByteArray();
        } catch (Throwable e) {
            HydraLogger.error(TAG, "compress write error:", e);
        } finally {
            try {
                baos.close();
            } catch (Throwable e) {
                HydraLogger.error(TAG, "compress close error:", e);
            }
        }
        inflater.end();
        return bys;
    }

    public static void setServiceParamsBuilder(ServiceParamsBuilder builder) {
        HydraLogger.debug(TAG, "setServiceParamsBuilder " + builder);
        // The getters read this on every encodeRequest, so a new builder applies from the next
        // request; null makes them fall back to empty strings.
        mBuilder = builder;
    }

    public static void zLibCompress(boolean compress) {
        // Affects only the 64k path of encodeRequest; decoding follows each frame's own flag.
        sCompressRequest = compress;
    }

    /**
     * Receives the appData header (null when absent or empty), the body bytes and both type ids;
     * anything it throws is turned into onError by the decoder.
     */
    public interface ResponseCallback {
        void onError();

        void onResponse(String key, byte[] binaryData, int maxID, int minID) throws InvalidProtocolBufferNanoException, IllegalAccessException, InstantiationException;
    }

    /**
     * For each frame decodeResponseSeq makes at most one delivery call, plus onError if that call
     * throws; an unknown uri gets no call at all.
     */
    public interface SeqResponseCallback {
        void onError();

        void onBroadcast(byte[] binaryData, long uri);

        void onUnicast(byte[] binaryData, long uri);

        void onSeqResponse(String seq, int cmd, byte[] jsonData);
    }

    /**
     * decodeResponseUri calls exactly one of these per frame.
     */
    public interface UriResponseCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Copies every business entry into the request map and logs it; an empty map adds nothing.
     */
    private static void initBusinessHeaderParams(HashMap<Uint16, String> uint16StringHashMap) {
        if (!businessUnit16Params.isEmpty()) {
            for (Map.Entry<Uint16, String> entry : businessUnit16Params.entrySet()) {
                uint16StringHashMap.put(entry.getKey(), entry.getValue());
                HydraLogger.debug(TAG, "initBusinessHeaderParams " + entry.getKey() + " - " + entry.getValue());
            }
        }
    }

    public static void setBusinessHeaderParams(HashMap<Uint16, String> params) {
        businessUnit16Params = params;
    }

    /**
     * Consumes everything from the buffer's position to its limit and decodes it as UTF-8 with no
     * length prefix, leaving the buffer at its limit; an empty remainder gives "".
     */
    public static String popStingWithOutLength(ByteBuffer input) throws Exception {
        int length = input.remaining();
        byte[] buf = new byte[length];
        if (input.capacity() - input.position() < length) {
            throw new Exception("cause stack overflow exception when unmarshall the pack");
        } else {
            input.get(buf, 0, length);
            String ret = new String(buf, "UTF-8");
            return ret;
        }
    }
}
