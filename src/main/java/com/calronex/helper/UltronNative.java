/*
 * Bridges Java callers to a native streaming library through one byte-encoded request path and one
 * callback path. Each public operation builds an UltronRequest subclass carrying a fixed opcode,
 * and its encode() appends its fields in a fixed order before returning super.encode(). YLEProcess
 * attaches a NativeBuffer from the shared allocator and hands the opcode and bytes to
 * ultronSdkProcess. init must run first, since it stores the dispatcher and sets isInit; without
 * that, YLEProcess returns -1 and getRtmpServerUrl returns null. Native code calls back into
 * logCallback and notificationCallback, and the latter decodes each message and posts the result
 * to the dispatcher's Handlers, under the same lock that init and fini hold while swapping the
 * dispatcher.
 */
package com.calronex.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.Marshallable;

import unnamed.AllocatorHolder;
import unnamed.AudioFrame;
import unnamed.CameraListener;
import unnamed.DataRecords;
import unnamed.ItemGroup;
import unnamed.LogCallback;
import unnamed.NativeBuffer;
import unnamed.NativeBufferAllocator;
import unnamed.RequestBase;
import unnamed.RtmpServerOptions;
import unnamed.VideoMeta;

public class UltronNative {

	/**
	 * Created only inside init, so init has to run before fini or notificationCallback, which both
	 * lock it without a null check.
	 */
	private static ReentrantLock sNotificationLock;
	/**
	 * Source of the Handlers that receive decoded notifications; while it is null,
	 * notificationCallback drops every message.
	 */
	private static NotificationDispatcher sNotificationDispatcher;
	/**
	 * Written by setLogCallback and read once per log line by logCallback; fini does not clear it.
	 */
	private static LogCallback logCallbackListener = null;
	/**
	 * Volatile so that the isInit checks in YLEProcess and getRtmpServerUrl on any thread see the
	 * value that init or fini last wrote.
	 */
	private static volatile Boolean isInit = false;

	/**
	 * Stores the dispatcher under the lock before calling the native init, so a notification
	 * raised during ultronSdkInit can already find it.
	 */
	public static int init( final Context context, final String config, final NotificationDispatcher dispatcher){
		if(sNotificationLock == null){
			sNotificationLock = new ReentrantLock();
		}
		sNotificationLock.lock();
		try {
			sNotificationDispatcher = dispatcher;
		} finally {
			sNotificationLock.unlock();
		}
		// InitRequest's constructor sets no opcode and would leave the default 0, so it is
		// assigned here.
		InitRequest req = new InitRequest();
		req.opcode = ULTRON_SDK_INIT;
		req.configJson = config;
		NativeBufferAllocator allocator = (NativeBufferAllocator) AllocatorHolder.allocator.get();
		NativeBuffer nativeBuffer = new NativeBuffer(allocator);
		req.nativeBuffer = nativeBuffer;
		req.buffer = req.nativeBuffer.buffer;
		final int retCode = (int) ultronSdkInit(context, req.encode());
		if(allocator != null) {
			allocator.freeBuffer(nativeBuffer.buffer);
		}
		// isInit becomes true whatever retCode the native init returned, so later requests reach
		// native code even after a failing init.
		isInit = true;
		return retCode;
	}

	private static native int ultronSdkInit(Context context, byte[] req);

	/**
	 * Shared path for every opcode-based request: before init or after fini it returns -1 without
	 * calling native code; otherwise it encodes the request into a fresh NativeBuffer, and the
	 * public wrappers narrow the native long result to int.
	 */
	private static long YLEProcess(UltronRequest req) {
		if(!isInit){
			return -1;
		}
		NativeBufferAllocator allocator = (NativeBufferAllocator) AllocatorHolder.allocator.get();
		final NativeBuffer nativeBuffer = new NativeBuffer(allocator);
		// The opcode is read before encode() runs and is passed to native code separately from the
		// encoded body.
		final int opcode = req.opcode;
		req.nativeBuffer = nativeBuffer;
		req.buffer = req.nativeBuffer.buffer;
		long ret = ultronSdkProcess(opcode, req.encode());
		if(allocator != null) {
			allocator.freeBuffer(nativeBuffer.buffer);
		}
		return ret;
	}

	/**
	 * The dispatcher is cleared before the native shutdown, so notifications raised during
	 * ultronSdkFini are dropped. isInit is cleared last, so a request issued during shutdown still
	 * passes the init check.
	 */
	public static void fini() {

		sNotificationLock.lock();
		try {
			sNotificationDispatcher = null;
		} finally {
			sNotificationLock.unlock();
		}
		ultronSdkFini();
		isInit = false;
	}

	private static native long ultronSdkProcess(int opcode, byte[] req);

	private static native void ultronSdkFini();

	/**
	 * Called once per delivered notification. Each returned element is cast to android.os.Handler,
	 * so any other type raises ClassCastException, which notificationCallback catches and which
	 * stops delivery to the remaining elements.
	 */
	public interface NotificationDispatcher {
		public Object[] collectNotificationHandlers();
	}

	/**
	 * These values act both as request opcodes and as the notification types that
	 * notificationCallback switches on.
	 */
	private static final int ULTRON_SDK_INIT = 1;
	private static final int ULTRON_START_RTMP_PUBLISH = 2;
	private static final int ULTRON_STOP_RTMP_PUBLISH = 3;
	private static final int ULTRON_UPDATE_META_DATA = 4;
	private static final int ULTRON_SET_PARAMETERS = 5;
	private static final int ULTRON_START_BANDWIDTH_PROBE = 6;
	private static final int ULTRON_STOP_BANDWIDTH_PROBE = 7;
	private static final int ULTRON_ADD_RTMP_PUBLISH_URL = 8;
	private static final int ULTRON_REMOVE_RTMP_PUBLISH_URL = 9;
	private static final int ULTRON_START_SRT_PUBLISH = 10;
	private static final int ULTRON_STOP_SRT_PUBLISH = 11;
	private static final int ULTRON_ADD_SRT_PUBLISH_URL = 12;
	private static final int ULTRON_REMOVE_SRT_PUBLISH_URL = 13;
	private static final int ULTRON_UPDATE_SRT_META_DATA = 14;
	private static final int ULTRON_START_RTMP_SERVER = 15;
	private static final int ULTRON_STOP_RTMP_SERVER = 16;

	/**
	 * Virtual-camera opcodes start at 100, which keeps them apart from the streaming range 1 to
	 * 16.
	 */
	private static final int ULTRON_START_VIRTUAL_CAMERA = 100;
	private static final int ULTRON_STOP_VIRTUAL_CAMERA = 101;
	private static final int ULTRON_SEND_VIRTUAL_CAMERA_VIDEO_STREAM = 102;
	private static final int ULTRON_SEND_VIRTUAL_CAMERA_MESSAGE = 103;
	private static final int ULTRON_START_QUERY_VCAM_SERVER = 104;
	private static final int ULTRON_STOP_QUERY_VCAM_SERVER = 105;
	private static final int ULTRON_SEND_VIRTUAL_CAMERA_AUDIO_STREAM = 106;

	/**
	 * Flattens VideoMeta's video and audio info into the request's seven int fields; the result is
	 * -1 before init, otherwise the narrowed native return value.
	 */
	public static int startRtmpPublish(String url, VideoMeta videoMeta) {
		return (int)YLEProcess(new StartRtmpPublishRequest(url, videoMeta.getVideo().getWidth(), videoMeta.getVideo().getHeight(),
				videoMeta.getVideo().getFps(), videoMeta.getVideo().getBitRate(), videoMeta.getAudio().getSampleRate(),
				videoMeta.getAudio().getChannels(), videoMeta.getAudio().getBitrate()));
	}

	public static int stopRtmpPublish( int id) {
		return (int)YLEProcess(new StopRtmpPublishRequest(id));
	}

	/**
	 * Builds the same field layout as startRtmpPublish and differs only in the opcode it sends.
	 */
	public static int startSrtPublish(String url, VideoMeta videoMeta) {
		return (int)YLEProcess(new StartSrtPublishRequest(url, videoMeta.getVideo().getWidth(), videoMeta.getVideo().getHeight(),
				videoMeta.getVideo().getFps(), videoMeta.getVideo().getBitRate(), videoMeta.getAudio().getSampleRate(),
				videoMeta.getAudio().getChannels(), videoMeta.getAudio().getBitrate()));
	}

	public static int stopSrtPublish( int id) {
		return (int)YLEProcess(new StopSrtPublishRequest(id));
	}

	public static int startRtmpServer(final RtmpServerOptions options) {
		return (int)YLEProcess(new StartRtmpServerRequest());
	}

	public static int stopRtmpServer() {
		return (int)YLEProcess(new StopRtmpServerRequest());
	}

	/**
	 * The opcode is set by the caller because SetParametersRequest's constructor leaves it at 0.
	 */
	public static int setParameters(String parameters){
		SetParametersRequest setParametersRequest = new SetParametersRequest();
		setParametersRequest.opcode = ULTRON_SET_PARAMETERS;
		setParametersRequest.parameters = parameters;
		return (int)YLEProcess(setParametersRequest);
	}

	/**
	 * Queries native code directly rather than through YLEProcess, so before init this returns
	 * null instead of -1.
	 */
	public static String getRtmpServerUrl() {
		if(!isInit){
			return null;
		}
		return ultronRtmpServerUrl();
	}

	/**
	 * The secure flag travels as a single byte, 1 or 0, between the id and the destination string.
	 */
	public static int addRtmpPublishUrl(int id, boolean secure, String dest) {
		return (int)YLEProcess(new AddRtmpPublishUrlRequest(id, secure, dest));
	}

	public static int removeRtmpPublishUrl(int id, String dest) {
		return (int)YLEProcess(new RemoveRtmpPublishUrlRequest(id, dest));
	}

	public static int addSrtPublishUrl(int id, boolean secure, String dest) {
		return (int)YLEProcess(new AddSrtPublishUrlRequest(id, secure, dest));
	}

	public static int removeSrtPublishUrl(int id, String dest) {
		return (int)YLEProcess(new RemoveSrtPublishUrlRequest(id, dest));
	}

	public static int startBandwidthProbe(String url,  int bitrate) {
		return (int)YLEProcess(new StartBandwidthProbeRequest(url, bitrate));
	}

	public static int stopBandwidthProbe() {
		return (int)YLEProcess(new StopBandwidthProbeRequest());
	}

	/**
	 * Takes audio and video info as separate objects and sends them after the publish id, with no
	 * name string or flag byte.
	 */
	public static int updateMetaData(int id, VideoMeta.AudioInfo audio, VideoMeta.VideoInfo video) {
		return (int)YLEProcess(new UpdateMetaDataRequest(id, video.getWidth(), video.getHeight(), video.getFps(), video.getBitRate(), audio.getSampleRate(), audio.getChannels(), audio.getBitrate()));
	}

	public static int updateSrtMetaData(int id, VideoMeta.AudioInfo audio, VideoMeta.VideoInfo video) {
		return (int)YLEProcess(new UpdateSrtMetaDataRequest(id, video.getWidth(), video.getHeight(), video.getFps(), video.getBitRate(), audio.getSampleRate(), audio.getChannels(), audio.getBitrate()));
	}

	/**
	 * Only stores the listener, which logCallback reads; the call always returns 0 and never
	 * reaches native code.
	 */
	public static int setLogCallback( LogCallback callback) {
		logCallbackListener = callback;
		return 0;
	}

	/**
	 * Maps the group's title, count and items onto StartVirtualCameraRequest's prefix, count and
	 * items.
	 */
	public static int startVirtualCamera(ItemGroup itemGroup, CameraListener cameraListener) {
		return (int)YLEProcess(new StartVirtualCameraRequest(itemGroup.title, itemGroup.count, itemGroup.items));
	}

	public static int stopVirtualCamera(String handle, Integer handleKey) {
		return (int)YLEProcess(new StopVirtualCameraRequest(handle, handleKey));
	}

	/**
	 * frameLength is sent as its own int after the frame bytes.
	 */
	public static int sendVirtualCameraVideoStream(String handle, final byte[] frame, int frameLength) {
		return (int)YLEProcess(new VirtualCameraVideoStreamRequest(handle, frame, frameLength));
	}

	/**
	 * Copies the AudioFrame's fields into the request, including its long timestamp, which is
	 * written as 8 bytes.
	 */
	public static int sendVirtualCameraAudioStream(String handle, AudioFrame inAudio) {
		return (int)YLEProcess(new VirtualCameraAudioStreamRequest(handle, inAudio.sampleRate, inAudio.channels, inAudio.bitDepth, inAudio.timestamp, inAudio.flags,  inAudio.data));
	}

	public static int sendVirtualCameraMessage(String handle, int kind, int subtype, byte[] message, int size) {
		return (int)YLEProcess(new VirtualCameraMessageRequest(handle, kind, subtype, message, size));
	}

	public static int startQueryVcamServer() {
		return (int)YLEProcess(new StartQueryVcamServerRequest());
	}

	public static int stopQueryVcamServer() {
		return (int)YLEProcess(new StopQueryVcamServerRequest());
	}

	/**
	 * Entry point for native log output. A call with either array null is ignored, and the bytes
	 * are decoded with the platform default charset. The listener is copied to a local first, so a
	 * concurrent setLogCallback(null) cannot take effect between the null check and onLog.
	 */
	public static void logCallback(int level, byte[] module, byte[] content, long timestamp) {
		if(module == null || content == null) {
			return;
		}
		LogCallback cb = logCallbackListener;
		if(cb != null) {
			// onLog receives the timestamp before the content, which differs from this method's
			// parameter order.
			cb.onLog(level, new String(module), timestamp, new String(content));
		}
	}

	/**
	 * Runs entirely under sNotificationLock, so decoding and posting never overlap init or fini
	 * changing the dispatcher. A type with no case in the switch, such as
	 * ULTRON_ADD_SRT_PUBLISH_URL, returns early, and the finally block still unlocks.
	 */
	public static void notificationCallback(int type, byte[] message) {
		sNotificationLock.lock();
		try {
			if(sNotificationDispatcher != null) {
				NotificationMessage m = null;
				// The decoder is chosen only by type, and each decoder expects a fixed byte layout
				// from the native sender.
				switch(type) {
					case ULTRON_SDK_INIT:
						m = new InitNotification();
						break;
					case ULTRON_START_RTMP_PUBLISH:
						m = new StartPublishNotification();
						break;
					case ULTRON_STOP_RTMP_PUBLISH:
						m = new StopPublishNotification();
						break;
					case ULTRON_UPDATE_META_DATA:
						m = new MetaDataNotification();
						break;
					case ULTRON_SET_PARAMETERS:
						m = new ParametersNotification();
						break;
					case ULTRON_START_BANDWIDTH_PROBE:
						m = new BandwidthProbeNotification();
						break;
					case ULTRON_STOP_BANDWIDTH_PROBE:
						m = new BandwidthProbeResultNotification();
						break;
					case ULTRON_ADD_RTMP_PUBLISH_URL:
						m = new PublishUrlNotification();
						break;
					case ULTRON_START_VIRTUAL_CAMERA:
						m = new UrlNotification();
						break;
					case ULTRON_STOP_VIRTUAL_CAMERA:
						m = new StreamInfoNotification();
						break;
					case ULTRON_SEND_VIRTUAL_CAMERA_VIDEO_STREAM:
						m = new PairListNotification();
						break;
					default:
						return;
				}
				// The message is decoded once, so every handler receives the same result object.
				m.unmarshall(message);
				final Object[] handlers = sNotificationDispatcher.collectNotificationHandlers();
				if(handlers != null) {
					for(Object handler : handlers) {
						final int messageType = type;
						// Each handler gets its own Message, because an Android Message can sit in
						// only one queue at a time.
						final Message handlerMessage = Message.obtain();
						handlerMessage.what = messageType;
						handlerMessage.obj = m.getResult();
						final Handler h = (Handler)handler;
						h.sendMessage(handlerMessage);
					}
				}
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed, for example a BufferUnderflowException from
			// a short payload or a ClassCastException from a non-Handler. Handlers after the
			// failing one receive nothing.
			System.out.println(e);
		}finally {
			sNotificationLock.unlock();
		}
	}

	/**
	 * opcode defaults to 0, and most subclasses set it in their constructors. Both init and
	 * YLEProcess attach a NativeBuffer to buffer and nativeBuffer before calling encode().
	 */
	public static class UltronRequest extends RequestBase {
		public int opcode = 0;
		public UltronRequest() {
			buffer = null;
			nativeBuffer = null;
		}
	}

	/**
	 * Decoders read fields with getInt, getShort and readString in wire order from a 4096-byte
	 * buffer set to little-endian here; result stays null until unmarshall runs.
	 */
	public static class NotificationMessage extends Marshallable {
		public Object result = null;

		public NotificationMessage() {
			buffer = ByteBuffer.allocate(4096);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
		}

		public Object getResult() {
			return result;
		}
	}

	/**
	 * The encoded body is just the configuration string.
	 */
	public static class InitRequest extends UltronRequest  {
		public String configJson;
		public InitRequest() {
		}

		public  byte[] encode() {
			putString(configJson);
			return super.encode();
		}
	}

	public static class InitNotification extends NotificationMessage {
		@Override
		public void unmarshall(byte[] r) {
			super.unmarshall(r);
			// Java evaluates constructor arguments left to right, so both ints are read before the
			// string; reordering these arguments would change the expected wire layout.
			super.result = new DataRecords.TextRecord(buffer.getInt(),buffer.getInt(),readString());
		}

	}

	public static class StartPublishNotification extends NotificationMessage {
		@Override
		public void unmarshall(byte[] r) {
			super.unmarshall(r);
			// Wire layout: two ints, then two strings, read in argument order.
			super.result = new DataRecords.DualTextRecord(buffer.getInt(),buffer.getInt(),readString(),readString());
		}

	}

	public static class StopPublishNotification extends NotificationMessage {
		@Override
		public void unmarshall(byte[] r) {
			super.unmarshall(r);
			// The payload carries only two ints.
			super.result = new DataRecords.IntPair(buffer.getInt(),buffer.getInt());
		}

	}

	public static class MetaDataNotification extends NotificationMessage {
		@Override
		public void unmarshall(byte[] r) {
			super.unmarshall(r);
			// The layout is int, int, string, the same shape as InitNotification, but it produces
			// a TypedRecord.
			super.result = new DataRecords.TypedRecord(buffer.getInt(),buffer.getInt(),readString());
		}


		@Override
		public Object getResult() {
			return super.result;
		}
	}

	public static class ParametersNotification extends NotificationMessage {
		@Override
		public void unmarshall(byte[] r) {
			super.unmarshall(r);
			// The layout is int, int, string, decoded into a StringRecord.
			super.result = new DataRecords.StringRecord(buffer.getInt(),buffer.getInt(),readString());
		}
	}

	public static class BandwidthProbeNotification extends NotificationMessage {
		@Override
		public void unmarshall(byte[] r) {
			super.unmarshall(r);
			// The layout is two ints followed by two strings.
			super.result = new DataRecords.DescribedRecord(buffer.getInt(),buffer.getInt(),readString(),readString());
		}

	}

	public static class BandwidthProbeResultNotification extends NotificationMessage {
		@Override
		public void unmarshall(byte[] r) {
			super.unmarshall(r);
			// The layout is two ints and one string.
			super.result = new DataRecords.InfoRecord(buffer.getInt(),buffer.getInt(),readString());
		}

		@Override
		public Object getResult() {
			return super.result;
		}
	}

	public static class StreamInfoNotification extends NotificationMessage {
		@Override
		public void unmarshall(byte[] r) {
			super.unmarshall(r);
			// Wire layout: string, int, int, a 16-bit length, that many bytes, then a final int.
			String arg1 = readString();
			int arg2 = buffer.getInt();
			int arg3 = buffer.getInt();
			short length = buffer.getShort();
			byte[] arg4 = null;
			// A negative length leaves arg4 null and consumes no bytes, while 0 yields an empty
			// array. The short type caps the block at 32767 bytes.
			if(length >= 0) {
				arg4 = new byte[length];
				buffer.get(arg4);
			}
			int arg5 = buffer.getInt();
			super.result = new DataRecords.BinaryRecord(arg1,arg2,arg3,arg4,arg5);
		}
	}

	public static class PublishUrlNotification extends NotificationMessage {
		@Override
		public void unmarshall(byte[] r) {
			super.unmarshall(r);
			// The fields are read into locals first because the record takes the second-read int
			// (arg4) before the first string (arg3), which differs from the wire order int, int,
			// string, int, string.
			int arg1 = buffer.getInt();
			int arg2 = buffer.getInt();
			String arg3 = readString();
			int arg4 = buffer.getInt();
			String arg5 = readString();
			super.result = new DataRecords.TaggedRecord(arg1,arg2,arg4,arg3,arg5);
		}
	}

	public static class UrlNotification extends NotificationMessage {
		@Override
		public void unmarshall(byte[] r) {
			super.unmarshall(r);
			// Wire layout: string, int, string.
			super.result = new DataRecords.NamedRecord(readString(),buffer.getInt(),readString());
		}
	}

	public static class PairListNotification extends NotificationMessage {
		@Override
		public void unmarshall(byte[] r) {
			super.unmarshall(r);
			// A leading count gives the number of string pairs that follow. For example, a count
			// of 2 reads four strings, and a count of zero or less gives an empty list.
			final int arg1 = buffer.getInt();
			ArrayList<StringPair> arg2 = new ArrayList<StringPair>();
			for(int i=0;i<arg1;++i) {
				String ff = readString();
				String ss = readString();
				StringPair p = new StringPair();
				p.first = ff;
				p.second = ss;
				arg2.add(p);
			}
			DataRecords.RecordList records = new DataRecords.RecordList();
			records.entries = arg2;
			super.result = records;
		}
	}

	/**
	 * The encoded body is the single parameters string.
	 */
	public static class SetParametersRequest extends UltronRequest {
		public String parameters;

		public SetParametersRequest() {
		}

		public  byte[] encode() {
			putString(parameters);
			return super.encode();
		}
	}

	/**
	 * Wire layout: the name string, one constant byte 1, then width, height, fps, videoBitrate,
	 * audioSampleRate, audioChannels and audioBitrate as ints.
	 */
	public static class StartRtmpPublishRequest extends UltronRequest {
		public final String name;
		public final int width;
		public final int height;
		public final int fps;
		public final int videoBitrate;
		public final int audioSampleRate;
		public final int audioChannels;
		public final int audioBitrate;

		public StartRtmpPublishRequest(String name, int width, int height, int fps, int videoBitrate,
				int audioSampleRate, int audioChannels, int audioBitrate) {
			this.opcode = ULTRON_START_RTMP_PUBLISH;
			this.name = name;
			this.width = width;
			this.height = height;
			this.fps = fps;
			this.videoBitrate = videoBitrate;
			this.audioSampleRate = audioSampleRate;
			this.audioChannels = audioChannels;
			this.audioBitrate = audioBitrate;
		}

		@Override
		public byte[] encode() {
			putString(name);
			// Every raw buffer.put in these requests is preceded by reserve with its byte count: 1
			// for a byte, 8 for the long in the audio request.
			reserve(1);
			buffer.put((byte)1);
			putInt(width);
			putInt(height);
			putInt(fps);
			putInt(videoBitrate);
			putInt(audioSampleRate);
			putInt(audioChannels);
			putInt(audioBitrate);
			return super.encode();
		}
	}

	/**
	 * Encodes byte for byte like StartRtmpPublishRequest; only the opcode differs.
	 */
	public static class StartSrtPublishRequest extends UltronRequest {
		public final String name;
		public final int width;
		public final int height;
		public final int fps;
		public final int videoBitrate;
		public final int audioSampleRate;
		public final int audioChannels;
		public final int audioBitrate;

		public StartSrtPublishRequest(String name, int width, int height, int fps, int videoBitrate,
										int audioSampleRate, int audioChannels, int audioBitrate) {
			this.opcode = ULTRON_START_SRT_PUBLISH;
			this.name = name;
			this.width = width;
			this.height = height;
			this.fps = fps;
			this.videoBitrate = videoBitrate;
			this.audioSampleRate = audioSampleRate;
			this.audioChannels = audioChannels;
			this.audioBitrate = audioBitrate;
		}

		@Override
		public byte[] encode() {
			putString(name);
			reserve(1);
			buffer.put((byte)1);
			putInt(width);
			putInt(height);
			putInt(fps);
			putInt(videoBitrate);
			putInt(audioSampleRate);
			putInt(audioChannels);
			putInt(audioBitrate);
			return super.encode();
		}
	}

	/**
	 * The body is only the publish id.
	 */
	public static class StopRtmpPublishRequest extends UltronRequest {
		public final int publishId;

		public StopRtmpPublishRequest(int publishId) {
			this.opcode = ULTRON_STOP_RTMP_PUBLISH;
			this.publishId = publishId;
		}

		@Override
		public byte[] encode() {
			putInt(publishId);
			return super.encode();
		}
	}

	/**
	 * The body is only the publish id, sent under the SRT stop opcode.
	 */
	public static class StopSrtPublishRequest extends UltronRequest {
		public final int publishId;

		public StopSrtPublishRequest(int publishId) {
			this.opcode = ULTRON_STOP_SRT_PUBLISH;
			this.publishId = publishId;
		}

		@Override
		public byte[] encode() {
			putInt(publishId);
			return super.encode();
		}
	}

	/**
	 * Always encodes the same body: an int 0 followed by two zero bytes.
	 */
	public static class StartRtmpServerRequest extends UltronRequest {

		public StartRtmpServerRequest() {
			this.opcode = ULTRON_START_RTMP_SERVER;
		}

		@Override
		public byte[] encode() {
			putInt(0);
			reserve(1);
			buffer.put((byte)0);
			reserve(1);
			buffer.put((byte)0);
			return super.encode();
		}
	}

	/**
	 * Has no encode override, so the body holds no fields of its own, only what super.encode()
	 * produces.
	 */
	public static class StopRtmpServerRequest extends UltronRequest {

		public StopRtmpServerRequest() {
			this.opcode = ULTRON_STOP_RTMP_SERVER;
		}
	}

	/**
	 * Wire layout: publishId, then one byte 1 or 0 for secure, then dest.
	 */
	public static class AddRtmpPublishUrlRequest extends UltronRequest {
		public final int publishId;
		public final boolean secure;
		public final String dest;

		public AddRtmpPublishUrlRequest(int publishId, boolean secure, String dest) {
			this.opcode = ULTRON_ADD_RTMP_PUBLISH_URL;
			this.publishId = publishId;
			this.secure = secure;
			this.dest = dest;
		}

		@Override
		public byte[] encode() {
			putInt(publishId);
			reserve(1);
			buffer.put((byte)(secure?1:0));
			putString(dest);
			return super.encode();
		}
	}

	/**
	 * Wire layout: publishId then dest, with no flag byte, unlike the add request.
	 */
	public static class RemoveRtmpPublishUrlRequest extends UltronRequest {
		public final int publishId;
		public final String dest;

		public RemoveRtmpPublishUrlRequest(int publishId, String dest) {
			this.opcode = ULTRON_REMOVE_RTMP_PUBLISH_URL;
			this.publishId = publishId;
			this.dest = dest;
		}

		@Override
		public byte[] encode() {
			putInt(publishId);
			putString(dest);
			return super.encode();
		}
	}

	/**
	 * Encodes like AddRtmpPublishUrlRequest under the SRT opcode.
	 */
	public static class AddSrtPublishUrlRequest extends UltronRequest {
		public final int publishId;
		public final boolean secure;
		public final String dest;

		public AddSrtPublishUrlRequest(int publishId, boolean secure, String dest) {
			this.opcode = ULTRON_ADD_SRT_PUBLISH_URL;
			this.publishId = publishId;
			this.secure = secure;
			this.dest = dest;
		}

		@Override
		public byte[] encode() {
			putInt(publishId);
			reserve(1);
			buffer.put((byte)(secure?1:0));
			putString(dest);
			return super.encode();
		}
	}

	/**
	 * Encodes like RemoveRtmpPublishUrlRequest under the SRT opcode.
	 */
	public static class RemoveSrtPublishUrlRequest extends UltronRequest {
		public final int publishId;
		public final String dest;

		public RemoveSrtPublishUrlRequest(int publishId, String dest) {
			this.opcode = ULTRON_REMOVE_SRT_PUBLISH_URL;
			this.publishId = publishId;
			this.dest = dest;
		}

		@Override
		public byte[] encode() {
			putInt(publishId);
			putString(dest);
			return super.encode();
		}
	}

	/**
	 * Wire layout: url, then timesec as an int.
	 */
	public static class StartBandwidthProbeRequest extends UltronRequest {
		public final String url;
		public final int timesec;

		public StartBandwidthProbeRequest(String url, int timesec) {
			this.opcode = ULTRON_START_BANDWIDTH_PROBE;
			this.url = url;
			this.timesec = timesec;
		}

		@Override
		public byte[] encode() {
			putString(url);
			putInt(timesec);
			return super.encode();
		}
	}

	/**
	 * Sends the opcode with no fields of its own.
	 */
	public static class StopBandwidthProbeRequest extends UltronRequest {

		public StopBandwidthProbeRequest() {
			this.opcode = ULTRON_STOP_BANDWIDTH_PROBE;
		}
	}

	/**
	 * Wire layout: eight ints, starting with publishId. Unlike the start requests, there is no
	 * name string or constant byte.
	 */
	public static class UpdateMetaDataRequest extends UltronRequest {
		public int publishId;
		public int videoWidth;
		public int videoHeight;
		public int videoFps;
		public int videoBitrate;
		public int audioSampleRate;
		public int audioChannels;
		public int audioBitrate;

		public UpdateMetaDataRequest(int publishId, int videoWidth, int videoHeight, int videoFps, int videoBitrate, int audioSampleRate, int audioChannels, int audioBitrate) {
			this.opcode = ULTRON_UPDATE_META_DATA;
			this.publishId = publishId;
			this.videoWidth = videoWidth;
			this.videoHeight = videoHeight;
			this.videoFps = videoFps;
			this.videoBitrate = videoBitrate;
			this.audioSampleRate = audioSampleRate;
			this.audioChannels = audioChannels;
			this.audioBitrate = audioBitrate;
		}

		public byte[] encode() {
			putInt(publishId);
			putInt(videoWidth);
			putInt(videoHeight);
			putInt(videoFps);
			putInt(videoBitrate);
			putInt(audioSampleRate);
			putInt(audioChannels);
			putInt(audioBitrate);
			return super.encode();
		}
	}

	/**
	 * Same eight-int layout as UpdateMetaDataRequest under the SRT opcode.
	 */
	public static class UpdateSrtMetaDataRequest extends UltronRequest {
		public int publishId;
		public int videoWidth;
		public int videoHeight;
		public int videoFps;
		public int videoBitrate;
		public int audioSampleRate;
		public int audioChannels;
		public int audioBitrate;

		public UpdateSrtMetaDataRequest(int publishId, int videoWidth, int videoHeight, int videoFps, int videoBitrate, int audioSampleRate, int audioChannels, int audioBitrate) {
			this.opcode = ULTRON_UPDATE_SRT_META_DATA;
			this.publishId = publishId;
			this.videoWidth = videoWidth;
			this.videoHeight = videoHeight;
			this.videoFps = videoFps;
			this.videoBitrate = videoBitrate;
			this.audioSampleRate = audioSampleRate;
			this.audioChannels = audioChannels;
			this.audioBitrate = audioBitrate;
		}

		public byte[] encode() {
			putInt(publishId);
			putInt(videoWidth);
			putInt(videoHeight);
			putInt(videoFps);
			putInt(videoBitrate);
			putInt(audioSampleRate);
			putInt(audioChannels);
			putInt(audioBitrate);
			return super.encode();
		}
	}

	/**
	 * count is sent as given and apart from the list size. For example, count 5 with items
	 * ["a","b"] encodes prefix, 5, 2, "a", "b".
	 */
	public static class StartVirtualCameraRequest extends UltronRequest {
		public final String prefix;
		public final Integer count;
		public final ArrayList<String> items;

		public StartVirtualCameraRequest(String prefix, Integer count, ArrayList<String> items) {
			this.opcode = ULTRON_START_VIRTUAL_CAMERA;
			this.prefix = prefix;
			this.count = count;
			this.items = items;
		}

		@Override
		public byte[] encode() {
			putString(prefix);
			putInt(count);
			// A null list and an empty list both encode as size 0, so the receiver cannot tell
			// them apart.
			if(items == null || items.isEmpty()) {
				putInt(0);
			} else {
				putInt(items.size());
				for (String item:items) {
					putString(item);
				}
			}
			return super.encode();
		}
	}

	/**
	 * Wire layout: the handle string, then the key as an int.
	 */
	public static class StopVirtualCameraRequest extends UltronRequest {
		public final String param;
		public final Integer message;

		public StopVirtualCameraRequest(String param, Integer message) {
			this.opcode = ULTRON_STOP_VIRTUAL_CAMERA;
			this.param = param;
			this.message = message;
		}

		@Override
		public byte[] encode() {
			putString(param);
			putInt(message);
			return super.encode();
		}
	}

	/**
	 * putBytes receives the whole array, and length follows as a separate int; it does not limit
	 * how much of payload putBytes writes.
	 */
	public static class VirtualCameraVideoStreamRequest extends UltronRequest {
		public final String streamId;
		public final byte[] payload;
		public final int length;

		public VirtualCameraVideoStreamRequest(String streamId, byte[] payload, int length) {
			this.opcode = ULTRON_SEND_VIRTUAL_CAMERA_VIDEO_STREAM;
			this.streamId = streamId;
			this.payload = payload;
			this.length = length;
		}

		@Override
		public byte[] encode() {
			putString(streamId);
			putBytes(payload);
			putInt(length);
			return super.encode();
		}
	}

	/**
	 * Wire layout: streamId, sampleRate, channelCount and bitDepth as ints, an 8-byte timestamp,
	 * flags, then the payload bytes.
	 */
	public static class VirtualCameraAudioStreamRequest extends UltronRequest {
		public final String streamId;
		public final int sampleRate;
		public final int channelCount;
		public final int bitDepth;
		public final long timestamp;
		public final int flags;
		public final byte[] payload;

		public VirtualCameraAudioStreamRequest(String streamId, int sampleRate, int channelCount, int bitDepth, long timestamp, int flags,  byte[] payload) {
			this.opcode = ULTRON_SEND_VIRTUAL_CAMERA_AUDIO_STREAM;
			this.streamId = streamId;
			this.sampleRate = sampleRate;
			this.channelCount = channelCount;
			this.bitDepth = bitDepth;
			this.timestamp = timestamp;
			this.flags = flags;
			this.payload = payload;
		}

		@Override
		public byte[] encode() {
			putString(streamId);
			putInt(sampleRate);
			putInt(channelCount);
			putInt(bitDepth);
			reserve(8);
			buffer.putLong(timestamp);
			putInt(flags);
			putBytes(payload);
			return super.encode();
		}
	}
	/**
	 * Wire layout: streamId, type, subtype, the payload bytes, then length as a separate int.
	 */
	public static class VirtualCameraMessageRequest extends UltronRequest {
		public final String streamId;
		public final byte[] payload;
		public final int type;
		public final int subtype;
		public final int length;

		public VirtualCameraMessageRequest(String streamId, int type, int subtype, byte[] payload, int length) {
			this.opcode = ULTRON_SEND_VIRTUAL_CAMERA_MESSAGE;
			this.streamId = streamId;
			this.type = type;
			this.subtype = subtype;
			this.payload = payload;
			this.length = length;
		}

		@Override
		public byte[] encode() {
			putString(streamId);
			putInt(type);
			putInt(subtype);
			putBytes(payload);
			putInt(length);
			return super.encode();
		}
	}

	/**
	 * These frame pushes bypass YLEProcess, so neither the isInit check nor request encoding
	 * applies; the audio variants take isExtra as a boolean, while the video variants take it as
	 * an int.
	 */
	public static native int pushEncodedAudioFrame(int streamId, boolean isExtra, int time2_ms, int composition_time, int duration, int size, byte[] payload, int length,byte[] extra);

	public static native int pushEncodedVideoFrame(int streamId, int isExtra, int time2_ms, int composition_time, int duration, int size, byte[] payload, int length,byte[] extra);

	public static native int pushSrtEncodedAudioFrame(int streamId, boolean isExtra, int time2_ms, int composition_time, int duration, int size, byte[] payload, int length,byte[] extra);

	public static native int pushSrtEncodedVideoFrame(int streamId, int isExtra, int time2_ms, int composition_time, int duration, int size, byte[] payload, int length,byte[] extra);

	/**
	 * Called only from getRtmpServerUrl, after its isInit check.
	 */
	private static native String ultronRtmpServerUrl();

	/**
	 * Sends only the opcode, with no encode override and no fields.
	 */
	public static class StartQueryVcamServerRequest extends UltronRequest {

		public StartQueryVcamServerRequest() {
			this.opcode = ULTRON_START_QUERY_VCAM_SERVER;
		}
	}

	/**
	 * Sends only the opcode, like its start counterpart.
	 */
	public static class StopQueryVcamServerRequest extends UltronRequest {

		public StopQueryVcamServerRequest() {
			this.opcode = ULTRON_STOP_QUERY_VCAM_SERVER;
		}
	}
}
