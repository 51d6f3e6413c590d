/*
 * Decodes the first video track of a media source into an OpenGL external texture that serves as a
 * Thunder external video source. run() must first execute on its own thread, where it prepares a
 * Looper and creates MainHandler; onStart and onStop only post messages to that handler, so they
 * need it to exist. MSG_INIT_DECODER opens the extractor, reads codec config, builds an offscreen
 * EGL context and a decoder that renders into a SurfaceTexture, then starts a MSG_FEED_SAMPLE tick
 * every 68 ms that decodes one sample per tick. Each rendered frame triggers onFrameAvailable,
 * which latches it into the texture while ready is set. MSG_RELEASE tears all of this down under
 * the same lock.
 */
package com.yy.yycampro.home.main.screenrecord;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.pelmezo.livesdk.ThunderExternalVideoSource;
import com.pelmezo.livesdk.ThunderVideoFrameConsumer;
import com.yy.fastnet.LogUtil;
import com.yy.mediaframework.gles.EglFactory;
import com.yy.mediaframework.gles.IEglCore;
import com.yy.mediaframework.gles.IEglSurfaceBase;
import com.yy.videoplayer.utils.YMFLog;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

import tv.athena.klog.api.KLog;

/**
 * Acts as the worker thread's body through Runnable and as the decoder surface's frame listener;
 * both roles share the fields below.
 */
public class VideoExternalSource extends ThunderExternalVideoSource implements Runnable, SurfaceTexture.OnFrameAvailableListener{

    private static final String TAG = "VideoExternalSource";
    private static final String TAG_ORIGIN = "ExternOrigin";

    /**
     * These are the msg.what codes handled by MainHandler: 1 builds the pipeline, 2 is the
     * repeating feed tick, 0 tears down, and 3 and 4 only cast msg.obj.
     */
    private final static int MSG_INIT_DECODER = 1;
    private final static int MSG_FEED_SAMPLE = 2;
    private final static int MSG_MAIN_THREAD_CALLBACK_BUFFER = 3;
    private final static int MSG_MAIN_THREAD_CALLBACK_TEXTURE = 4;
    private final static int MSG_RELEASE = 0;

    /**
     * Set by onInitialize from the consumer the SDK passes in.
     */
    public ThunderVideoFrameConsumer frameConsumer;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    /**
     * Becomes true only after the offscreen EGL context is made current, and release clears it
     * first; onFrameAvailable calls updateTexImage only while it is true.
     */
    public volatile boolean ready;
    public int width;
    public int height;
    /**
     * Set by onStart and cleared by onStop; the feed tick checks it under the source lock, so a
     * tick already queued decodes nothing once it is false.
     */
    public boolean running;
    /**
     * A direct buffer of width*height*4 bytes (1280x720 gives 3,686,400) that receives one
     * compressed sample at a time from the extractor.
     */
    public ByteBuffer sampleBuffer;
    public MediaExtractor extractor;
    public MediaCodec decoder;
    public MediaFormat trackFormat;
    public String mimeType;
    public MediaCodec.BufferInfo bufferInfo;
    /**
     * An external OES texture id that the decoder's output surface writes into; release sets it to
     * -1.
     */
    public int textureId;
    public int bitmapTextureId;
    public IEglCore eglCore;
    public IEglSurfaceBase eglSurface;
    public Bitmap bitmap;
    /**
     * Null until run() executes on the worker thread; every message in this class goes through it.
     */
    public Handler handler;
    public FileInputStream fileStream;

    public interface NotifyUiRecoverListener {
    }

    /**
     * Returns true only when a consumer was actually supplied.
     */
    @Override
    public boolean onInitialize(ThunderVideoFrameConsumer thunderVideoFrameConsumer) {

        frameConsumer = thunderVideoFrameConsumer;

        return frameConsumer != null;
    }

    /**
     * Does no cleanup here; resources are freed only by the MSG_RELEASE message that onStop posts.
     */
    @Override
    public boolean onDispose() {
        return false;
    }

    /**
     * running is set before init is queued, so the first feed tick scheduled by init finds it
     * true.
     */
    @Override
    public boolean onStart() {
        running = true;
        KLog.e(TAG_ORIGIN, "onStart");
        Message msg = handler.obtainMessage();
        msg.what = MSG_INIT_DECODER;
        handler.sendMessageDelayed(msg, 0);
        return true;
    }

    /**
     * Holding the source lock keeps this from interleaving with a feed tick or a frame latch,
     * which lock the same object.
     */
    @Override
    public boolean onStop() {
        synchronized (this) {
            running = false;
            KLog.e(TAG_ORIGIN, "onStop");

            // Clearing every pending init and feed message first makes MSG_RELEASE the next
            // message this handler processes.
            handler.removeCallbacksAndMessages(null);
            Message msg = handler.obtainMessage();
            msg.what = MSG_RELEASE;
            handler.sendMessageDelayed(msg, 0);

            return true;
        }
    }

    @Override
    public int getThunderVideoBufferType() {
        return 0;
    }


    /**
     * Looper.prepare must run before MainHandler is constructed, because a Handler built with no
     * looper argument binds the current thread's looper and fails without one; loop() then blocks
     * this thread dispatching messages.
     */
    @Override
    public void run() {
        KLog.e(TAG_ORIGIN, "thread start");
        Looper.prepare();

        // The handler reaches the source only through a weak reference, and messages are dropped
        // once the source is collected.
        handler = new MainHandler();
        ((MainHandler) handler).sourceRef = new WeakReference<VideoExternalSource>(this);

        KLog.e(TAG_ORIGIN, "mIsRunning " + true);

        Looper.loop();
    }



    /**
     * Synchronized with MSG_RELEASE, which clears ready and releases surfaceTexture under the same
     * lock, so a frame is never latched into a released texture.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            float[] transform = new float[16];
            float[] MMatrix = new float[16];
            surfaceTexture.getTransformMatrix(transform);
            Matrix.rotateM(MMatrix, 0, 180, 1.0f, 0.0f, 0.0f);
            Matrix.translateM(MMatrix, 0, 0.0f, -1.0f, 0.0f);
            if (ready) {
                Thread thread = Thread.currentThread();
                long id = thread.getId();

                // Latches the newest decoded frame into textureId; this needs the EGL context that
                // init made current.
                surfaceTexture.updateTexImage();
            }
        }
    }


    /**
     * Static, so it holds no implicit reference to the source; the source is reached only through
     * sourceRef.
     */
    public static class MainHandler extends Handler{
        public WeakReference sourceRef;
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            final VideoExternalSource source = (VideoExternalSource)sourceRef.get();
            if (source == null) {
                return;
            }

            switch (what) {
                case MSG_MAIN_THREAD_CALLBACK_BUFFER:
                    BufferInfo info = (BufferInfo)msg.obj;
                    break;
                case MSG_MAIN_THREAD_CALLBACK_TEXTURE:
                    TextureInfo info1 = (TextureInfo)msg.obj;
                    break;
                case MSG_INIT_DECODER:
                    KLog.i(TAG, "start." );
                    // An extractor left from an earlier init is reused; release nulls it so a
                    // restart builds a new one.
                    if (source.extractor == null) {
                        source.extractor = new MediaExtractor();
                    }

                    // If the data source cannot be set, init stops here: no EGL context, no
                    // decoder and no feed ticks.
                    try {
                        source.extractor.setDataSource((String)null);
                    } catch (Exception e) {
                        KLog.e(TAG, "setDataSource   " + e.toString());
                        KLog.i(TAG, "init Path onError");
                        break;
                    }

                    // Only the first video track is used; missing codec config aborts the init
                    boolean csdMissing = false;
                    // Non-video tracks and tracks without a mime are skipped, and the loop breaks
                    // after the first video track.
                    for (int i = 0; i < source.extractor.getTrackCount(); i++) {
                        MediaFormat format = source.extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime == null || !mime.startsWith("video")) {
                            continue;
                        }

                        source.extractor.selectTrack(i);

                        source.mimeType = mime;
                        source.trackFormat = format;

                        // Every codec except VP8 must carry csd-0, and AVC also needs csd-1 (for
                        // H.264 these hold SPS and PPS); a missing buffer aborts init before any
                        // feeding.
                        if (!MediaFormat.MIMETYPE_VIDEO_VP8.equals(mime)) {
                            source.csd0Buffer = format.getByteBuffer("csd-0");

                            if (source.csd0Buffer == null) {
                                YMFLog.error(source, "[Decoder ]", "initExtractor csd-0 error, csd-0: " + null);
                                csdMissing = true;
                                break;
                            }
                            source.csd0Buffer.order(ByteOrder.nativeOrder());
                            // The size is the number of bytes still readable; for example,
                            // position 0 and limit 24 give 24.
                            source.csd0Size = source.csd0Buffer.limit() - source.csd0Buffer.position();
                        }


                        if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
                            source.csd1Buffer = format.getByteBuffer("csd-1");

                            if (source.csd1Buffer == null) {
                                YMFLog.error(source, "[Decoder ]", "initExtractor csd-1 error, csd-1:" + source.csd1Buffer);
                                csdMissing = true;
                                break;
                            }
                            source.csd1Buffer.order(ByteOrder.nativeOrder());
                            source.csd1Size = source.csd1Buffer.limit() - source.csd1Buffer.position();
                        }

                        // If no track is video, width, height and sampleBuffer keep their earlier
                        // values (0 and null on a first init), so feedNextSample returns at once.
                        source.width = format.getInteger(MediaFormat.KEY_WIDTH);
                        source.height = format.getInteger(MediaFormat.KEY_HEIGHT);

                        source.sampleBuffer = ByteBuffer.allocateDirect(source.width * source.height * 4).order(ByteOrder.nativeOrder());
                        break;
                    }

                    if (csdMissing) {
                        KLog.i(TAG, "init Path onError");
                        break;
                    }


                    // The context is created once and made current on this handler thread; the
                    // texture calls below depend on it. If creation throws, ready stays false and
                    // frames are never latched.
                    if (source.eglCore == null) {
                        try {
                            source.eglCore = EglFactory.createEGL(null, 1);
                            source.eglSurface = source.eglCore.createSurfaceBase();
                            source.eglSurface.createOffscreenSurface(source.width, source.height);
                            source.eglCore.makeCurrent(source.eglSurface);
                            source.ready = true;

                        } catch (Exception e) {
                            LogUtil.logError("gl crash:", e, "VideoExternalSource");
                        }
                    }

                    // The texture, SurfaceTexture, Surface and decoder are created together, only
                    // when no decoder exists yet.
                    if (source.decoder == null) {

                        int[] textures = new int[1];
                        GLES20.glGenTextures(1, textures, 0);

                        // SurfaceTexture can only write to GL_TEXTURE_EXTERNAL_OES, and external
                        // textures allow only CLAMP_TO_EDGE wrapping.
                        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
                        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, (float)GL10.GL_LINEAR);
                        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, (float)GL10.GL_LINEAR);
                        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                        source.textureId = textures[0];

                        // The listener is this source, so each rendered decoder frame triggers
                        // onFrameAvailable.
                        source.surfaceTexture = new SurfaceTexture(source.textureId);
                        source.surfaceTexture.setOnFrameAvailableListener(source);
                        source.surface = new Surface(source.surfaceTexture);

                        try {
                            source.decoder = MediaCodec.createDecoderByType(source.mimeType);
                            // Configuring with a Surface makes decoded frames go to the texture
                            // rather than to byte buffers; releaseOutputBuffer(..., true) displays
                            // them.
                            source.decoder.configure(source.trackFormat, source.surface, null, 0);
                            source.decoder.start();
                            source.decoder.getInputBuffers();
                            source.bufferInfo = new MediaCodec.BufferInfo();
                            // Concatenates csd-0 then csd-1: sizes 20 and 8 give 28 bytes, with
                            // csd-1 starting at offset 20. For VP8 both sizes are 0 on a first
                            // init and nothing is queued.
                            byte[] pps = new byte[source.csd0Size + source.csd1Size];
                            if (source.csd0Buffer != null) {
                                source.csd0Buffer.get(pps, 0, source.csd0Size);
                            }
                            if (source.csd1Buffer != null) {
                                source.csd1Buffer.get(pps, source.csd0Size, source.csd1Size);
                            }
                            if (pps.length > 0) {
                                // Queued with the codec-config flag and timestamp 0, ahead of any
                                // sample.
                                source.feedAndDrainDecoder(pps, pps.length, true, 0);
                            }
                        } catch (Exception e) {
                            KLog.e(TAG, "initDecoder   " + e.toString());
                        }
                    }




                    KLog.i(TAG, "init Path" + null);

                    // Reached even if EGL or decoder setup threw, because those exceptions are
                    // caught; only the data-source and csd failures skip scheduling.
                    Message message = source.handler.obtainMessage();
                    message.what = MSG_FEED_SAMPLE;
                    // A fixed 68 ms period gives about 14.7 samples per second, whatever the
                    // timestamps in the samples are.
                    source.handler.sendMessageDelayed(message, 68);
                    break;
                case MSG_FEED_SAMPLE:
                    // Decoding under the source lock keeps a tick from overlapping onStop or a
                    // frame latch.
                    synchronized (source) {
                        if (source.running) {
                            System.nanoTime();
                            source.feedNextSample();
                        }
                    }

                    // The tick reschedules itself even when running is false, so it keeps going
                    // until onStop clears the queue.
                    message = source.handler.obtainMessage();
                    message.what = MSG_FEED_SAMPLE;
                    source.handler.sendMessageDelayed(message, 68);
                    break;
                // Order matters: ready drops first so no frame is latched, the decoder stops
                // before its output surface and SurfaceTexture go, and the EGL surface is detached
                // before it and the context are released. Each field is nulled so a later init
                // rebuilds it.
                case MSG_RELEASE:
                    synchronized (source) {
                        source.ready = false;

                        if (source.decoder != null) {
                            source.decoder.stop();
                            source.decoder.release();
                            source.decoder = null;
                        }

                        if (source.surfaceTexture != null) {
                            source.surfaceTexture.setOnFrameAvailableListener(null);
                            source.surfaceTexture.release();
                            source.surfaceTexture = null;
                        }

                        if (source.surface != null) {
                            source.surface.release();
                            source.surface = null;
                        }

                        if (source.extractor != null) {
                            source.extractor.release();
                            source.extractor = null;
                        }

                        if (source.eglSurface != null) {
                            // The surface is detached from the context before being released;
                            // eglCore is non-null here because init creates it before eglSurface.
                            source.eglCore.makeNothingCurrent();
                            source.eglSurface.releaseEglSurface();
                            source.eglSurface = null;
                        }
                        if (source.eglCore != null) {
                            source.eglCore.release();

                            source.eglCore = null;
                        }


                        // A failure while closing is swallowed, and finally nulls the field either
                        // way.
                        if (source.fileStream != null) {
                            try {
                                source.fileStream.close();
                            } catch (Exception ignored) {
                            } finally {
                                source.fileStream = null;
                            }
                        }

                        if (source.bitmap != null) {
                            // 释放
                            if (source.bitmap != null) {
                                source.bitmap.recycle();
                            }

                            // 删除纹理
                            if (source.bitmapTextureId > 0) {
                                int[] textures = {source.bitmapTextureId};

                                GLES20.glDeleteTextures(1, textures, 0);
                                // The value -1 marks the texture as deleted, and the > 0 check
                                // keeps it from being deleted twice.
                                source.bitmapTextureId = -1;
                            }

                            source.bitmap = null;
                        }

                        // 删除纹理
                        if (source.textureId > 0) {
                            if (source.textureId > 0) {
                                int[] textures = {source.textureId};

                                GLES20.glDeleteTextures(1, textures, 0);
                                source.textureId = -1;
                            }
                        }

                        break;
                    }
            }
        }
    }




    /**
     * Does nothing until init has created both the extractor and the sample buffer.
     */
    public final void feedNextSample() {
        if (extractor == null || sampleBuffer == null) {
            return;
        }
        int size;
        // The sample is read into offset 0 of the reused buffer, so it is rewound before each
        // read.
        sampleBuffer.rewind();

        size = extractor.readSampleData(sampleBuffer, 0);

        // A size of -1 marks end of stream; seeking to 0 (previous sync) and reading again makes
        // the clip loop. A 3-sample track plays samples 0, 1, 2, then 0 again.
        if (size == -1) {
            extractor.seekTo(0, 0);
            size = extractor.readSampleData(sampleBuffer, 0);
        }

        byte[] chunk = new byte[size];

        // The buffer is rewound again so get copies size bytes from index 0, where the sample was
        // written.
        sampleBuffer.rewind();
        sampleBuffer.get(chunk);

        // getSampleTime is in microseconds, the unit feedAndDrainDecoder queues it in.
        feedAndDrainDecoder(chunk, size, false, extractor.getSampleTime());
        extractor.advance();
    }

    /**
     * Set during init to the bytes remaining in each csd buffer; both stay 0 for a codec that does
     * not use that buffer.
     */
    public int csd0Size;
    public int csd1Size;
    public ByteBuffer csd0Buffer;
    public ByteBuffer csd1Buffer;

    /**
     * Waits up to 200,000 µs (200 ms) for an input slot; if none frees up, the chunk is dropped
     * but output is still drained. Any exception, including a decoder that was never created, is
     * logged and swallowed.
     */
    public final void feedAndDrainDecoder(final byte[] chunk, final int chunkSize, final boolean configOnly, final long knownPts){

        try {
            int inputIndex = decoder.dequeueInputBuffer(200000);
            if (inputIndex >= 0) {
                ByteBuffer inputBuf = decoder.getInputBuffer(inputIndex);
                if (inputBuf != null) {
                    inputBuf.rewind();
                    inputBuf.put(chunk, 0, chunkSize);
                }

                if (configOnly) {
                    // The codec-config flag tells the decoder the bytes are csd data rather than a
                    // frame.
                    decoder.queueInputBuffer(inputIndex, 0, chunkSize, knownPts, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                } else {
                    decoder.queueInputBuffer(inputIndex, 0, chunkSize, knownPts, 0);
                }
            }

            int outputIndex;
            // Polls output without blocking and renders at most one frame per call; negative
            // status codes such as a format change keep the loop going until INFO_TRY_AGAIN_LATER.
            do {
                outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
                if (outputIndex >= 0) {
                    // Rendering to the surface queues the frame for the SurfaceTexture, which then
                    // calls onFrameAvailable.
                    decoder.releaseOutputBuffer(outputIndex, true);
                    return;
                }
            } while (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER);
        } catch (Exception e) {
            KLog.e(TAG, "drainDecoder   " + e.toString());

        }
    }

    /**
     * An empty type that MainHandler casts msg.obj to for code 4.
     */
    public static class TextureInfo {
    }

    /**
     * An empty type that MainHandler casts msg.obj to for code 3.
     */
    public static class BufferInfo {
    }
}
