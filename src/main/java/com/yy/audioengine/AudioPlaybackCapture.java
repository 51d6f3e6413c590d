/*
 * Captures audio other apps are playing through a MediaProjection, cuts it into fixed 10 ms blocks
 * of 16-bit PCM and hands each block to an IAudioPlayBackCaptureNotify receiver. Static setters
 * store the projection, capture mode, UIDs and sample format, and initAudioPlaybackCapture reads
 * them to build the capture configuration and AudioRecord. startAudioPlaybackCapture then starts a
 * worker thread that reads from the record and feeds UpdateAudioPlaybackCaptureBuffer.
 * stopAudioPlaybackCapture joins that thread before it releases the record. Calls must run in the
 * order set, init, start, stop; a later init builds everything again from the current static
 * settings.
 */
package com.yy.audioengine;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Process;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * This class records device's playback audio, which requires sdk >= android Q.
 * Refer to {@link AudioPlaybackCaptureConfiguration} for details.
 */
public class AudioPlaybackCapture {
    private static final String TAG = "AudioPlaybackCapture ";
    /**
     * Every block pushed to the receiver, including the final end-of-capture push, carries this
     * one id.
     */
    public static final int AUDIOPLAYBACKCAPTURE_ID = Integer.MAX_VALUE;
    private AudioPlaybackCaptureThread mAudioPlaybackCaptureThread = null;
    /**
     * The notifier and the other static fields are shared by all instances, so each constructor
     * call replaces the notifier that every instance and every static setter logs to.
     */
    private static IAudioPlayBackCaptureNotify mCaptureNotify = null;
    private static MediaProjection mMediaProjection = null;
    private static AudioManager mAudioManager;
    private AudioPlaybackCaptureConfiguration.Builder mCaptureConfigBuilder = null;
    private AudioPlaybackCaptureConfiguration mCaptureConfig = null;
    private AudioRecord mAudioRecord = null;

    private static int[] mUids;
    /**
     * Read only in initAudioPlaybackCapture; a value other than MODE_ALLSUPPORTEDAPP or
     * MODE_SUPPORTEDGAMEAPP leaves the builder null, so init fails.
     */
    private static int mCaptureMode = AudioPlaybackCapture.MODE_SUPPORTEDGAMEAPP;
    private static int mSampleRate = 44100;
    private static int mChannelCount = 2;
    /**
     * Multiplies AudioRecord.getMinBufferSize to set the record's internal buffer size.
     */
    private static final int BUFFER_SIZE_FACTOR = 4;
    private int mBufferSizeInBytes = 0;
    /**
     * Bytes in one 10 ms block of 16-bit PCM, derived from the rate and channel count in init.
     */
    private int mBufferSize10msBytes = 0;
    /**
     * Collects bytes until a whole 10 ms block is ready; this same array object is passed on every
     * push.
     */
    private byte[] mBufferData10Ms;
    /**
     * Fill level of mBufferData10Ms, always between 0 and mBufferSize10msBytes minus one between
     * calls.
     */
    private int mOffsetSizeBufferData10Ms = 0;
    boolean mIsNeedPushBuffer = false;

    private final Set<Long> mThreadIds = new HashSet<Long>();

    /**
     * 将录制到的原始数据切分为10ms数据片并上送
     * @param inputBuffer   录制到的原始数据
     * @param size          数据长度
     **/
    private void UpdateAudioPlaybackCaptureBuffer(byte[] inputBuffer, int size) {
        int dataLen = size;
        int offset = 0;
        // A zero or negative size, such as an error code returned by AudioRecord.read, skips the
        // loop, so nothing is copied or pushed.
        while (dataLen > 0) {
            // Copies only up to the space left in the block. With a 1764-byte block holding 1000
            // bytes and 1764 new bytes, the first pass copies 764 and pushes a full block, and the
            // second pass copies the other 1000 bytes to the start of the emptied block.
            int file_length = mOffsetSizeBufferData10Ms + dataLen >= mBufferSize10msBytes ?
                    mBufferSize10msBytes - mOffsetSizeBufferData10Ms : dataLen;
            System.arraycopy(inputBuffer, offset, mBufferData10Ms,
                    mOffsetSizeBufferData10Ms, file_length);

            // On a full block, the read offset moves past what was copied and the fill level goes
            // back to zero, so the loop carries on with the rest of the input.
            if (mOffsetSizeBufferData10Ms + dataLen >= mBufferSize10msBytes) {
                file_length = mBufferSize10msBytes - mOffsetSizeBufferData10Ms;
                offset += file_length;
                mOffsetSizeBufferData10Ms = 0;
                dataLen -= file_length;
                mIsNeedPushBuffer = true;
            } else {
                mOffsetSizeBufferData10Ms += dataLen;
                mIsNeedPushBuffer = false;
                offset = 0;
                dataLen = 0;
            }
            // Pushes only on a full block; a partial block stays buffered for the next call.
            if (mIsNeedPushBuffer) {
                // AUDIOPLAYBACKCAPTURE_ID语音帧传输
                mCaptureNotify.pushAudioPlayBackCaptureData(AUDIOPLAYBACKCAPTURE_ID, mBufferData10Ms
                        , mSampleRate, mChannelCount);
            }
        }
    }

    /**
     * Create an {@code AudioPlaybackCapture}.
     * <p>
     *
     * @param context the object to attach {@link AudioManager}.
     * @param iAudioPlayBackCaptureNotify the receiver of captured data and logs.
     */
    public AudioPlaybackCapture(Context context, IAudioPlayBackCaptureNotify iAudioPlayBackCaptureNotify) {
        mCaptureNotify = iAudioPlayBackCaptureNotify;
        // Later calls to setAllowedCapturePolicy rely on this audio service.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns the projection last stored by setAudioPlaybackCaptureProjection, or null.
     */
    public static MediaProjection getAudioPlaybackCaptureProjection() { return mMediaProjection; }

    private static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    /**
     * Runs on the worker thread when capture ends, removing that thread's id and logging the set
     * that remains.
     */
    private void removeThreadId() {
        mThreadIds.remove(Thread.currentThread().getId());
        mCaptureNotify.releaseLog(TAG +"removeThreadId "
                + "threadIds: " + mThreadIds + " (#threads=" + mThreadIds.size() + ")");
    }

    /**
     * Set the projection which will be used for creating the capture configuration
     * in initAudioPlaybackCapture.
     *
     * @param mediaProjection the media Projection
     */
    public static void setAudioPlaybackCaptureProjection(MediaProjection mediaProjection) {
        // Only read when initAudioPlaybackCapture creates the configuration builder, so a change
        // reaches capture only at the next init.
        mMediaProjection = mediaProjection;
    }

    /**
     * Set the audio playback capture mode
     *
     * @param mode the audio playback capture mode
     *
     */
    public static void setAudioPlaybackCaptureMode(int mode) {
        mCaptureMode = mode;
    }

    /**
     * Set the audio playback capture uids which will be used by the mode MODE_SUPPORTEDGAMEAPP
     *
     * @param uids that will be used
     *
     */
    public static void setAudioPlaybackCaptureUid(int[] uids) {
        // Reports through the shared notifier, so an instance must be constructed before null is
        // passed here.
        if (uids == null) {
            mCaptureNotify.errorLog(TAG +"captureAppUids is null");
            return;
        }
        // Stores a copy of the caller's array, so later changes to that array have no effect.
        mUids = new int[uids.length];;
        System.arraycopy(uids, 0 , mUids, 0, mUids.length);
    }

    /**
     * Set the audio playback capture params
     *
     * @param sampleRate that will be used
     * @param channelCount that will be used
     *
     */
    public static void setAudioPlaybackCaptureParam(int sampleRate, int channelCount) {
        // Both values are read at the next init, where they set the block size and channel mask; a
        // count of 2 gives stereo and any other count gives mono.
        mSampleRate = sampleRate;
        mChannelCount = channelCount;
        mCaptureNotify.releaseLog(TAG +"setParam" + " sampleRate:" + mSampleRate + " channelCount:" + mChannelCount);
    }

    /**
     * Returns true no matter which API level the device runs.
     */
    public static boolean isSDKSupportAudioPlaybackCapture() {
        return true;
    }

    public static final int MODE_ALLSUPPORTEDAPP = 0;
    public static final int MODE_SUPPORTEDGAMEAPP = 1;

    /**
     * Filters capture by usage alone, with no UID filter; it fails only when no projection has
     * been set.
     */
    private boolean updateAllSupportedAppMode() {
        if (mMediaProjection == null) {
            mCaptureNotify.errorLog(TAG +"MediaProjection is null");
            return false;
        }

        // The builder is created here from the static projection because init sets it to null
        // before each rebuild.
        if (mCaptureConfigBuilder == null) {
            mCaptureNotify.releaseLog(TAG +"projection:" + mMediaProjection);
            mCaptureConfigBuilder = new AudioPlaybackCaptureConfiguration.Builder(mMediaProjection);
        }
        updateMatchingUsage(mCaptureConfigBuilder, USAGE_ALL);

        mCaptureNotify.releaseLog(TAG + "updateAllSupportedAppMode");
        return true;
    }

    public static final int USAGE_MEDIA = 0;
    public static final int USAGE_GAME = 1;
    public static final int USAGE_ALL = 2;

    /**
     * Adds usage filters to the builder; a value other than the three USAGE constants adds
     * nothing.
     */
    private void updateMatchingUsage(AudioPlaybackCaptureConfiguration.Builder builder, int capturedUsage) {
        switch (capturedUsage) {
            case USAGE_MEDIA:
                builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
                break;
            case USAGE_GAME:
                builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
                break;
            case USAGE_ALL:
                // Filter by all three usages if we want to capture "everything"
                builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
                break;
        }
    }

    /**
     * Filters capture by app UID alone; it needs both a projection and a UID array set beforehand.
     */
    private boolean updateSupportedGameApp() {
        if (mMediaProjection == null) {
            mCaptureNotify.errorLog(TAG +"MediaProjection is null");
            return false;
        }

        if (mUids == null) {
            mCaptureNotify.errorLog(TAG +"appUids is null, please set valid app uids");
            return false;
        }

        if (mCaptureConfigBuilder == null) {
            mCaptureNotify.releaseLog(TAG +"projection:" + mMediaProjection);
            mCaptureConfigBuilder = new AudioPlaybackCaptureConfiguration.Builder(mMediaProjection);
        }

        int validUidCount = 0;
        for (int i = 0; i < mUids.length; i++) {
            // Only positive UIDs are added, so zero and negative entries are skipped without a
            // log.
            if (mUids[i] > 0) {
                validUidCount++;
                mCaptureConfigBuilder.addMatchingUid(mUids[i]);
                mCaptureNotify.releaseLog(TAG +"updateCaptureUid appUids[" + i + "]:" + mUids[i]);
            }
        }

        // Fails when every entry was skipped, even though the builder was already created.
        if (validUidCount == 0) {
            mCaptureNotify.errorLog(TAG +"appUids is invalid, please set valid app uids");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passed to AudioManager.setAllowedCapturePolicy unchanged, so the numbers are what the
     * platform receives.
     */
    public static final int ALLOW_CAPTURE_BY_ALL = 1;
    public static final int ALLOW_CAPTURE_BY_SYSTEM = 2;
    public static final int ALLOW_CAPTURE_BY_NONE = 3;
    
    /**
     * Set the audio playback capture's policy.
     *
     * Accepts ALLOW_CAPTURE_BY_ALL, ALLOW_CAPTURE_BY_SYSTEM or ALLOW_CAPTURE_BY_NONE
     * and passes it to {@link AudioManager#setAllowedCapturePolicy(int)}.
     *
     * @return true if the policy was applied, otherwise false.
     */
    public boolean setAllowedCapturePolicy(int capturePolicy) {
        if (mAudioManager == null) {
            mCaptureNotify.errorLog(TAG +"mAudioManager is null");
            return false;
        }
        // Any other value is rejected and logged without reaching AudioManager.
        if (capturePolicy == ALLOW_CAPTURE_BY_ALL || capturePolicy == ALLOW_CAPTURE_BY_SYSTEM
                || capturePolicy == ALLOW_CAPTURE_BY_NONE) {
            mAudioManager.setAllowedCapturePolicy(capturePolicy);
            return true;
        } else {
            mCaptureNotify.errorLog(TAG +"invalid capturePolicy:" + capturePolicy);
            return false;
        }
    }

    /**
     * Init instance for the AudioRecord object which will be used by the startAudioPlaybackCapture method
     *
     * @return true if initialization is successful, otherwise false.
     */
    public boolean initAudioPlaybackCapture() {
        // Init is idempotent while a record exists; settings changed since then take effect only
        // after stopAudioPlaybackCapture clears the record.
        if (mAudioRecord != null) {
            mCaptureNotify.releaseLog(TAG +"already init");
            return true;
        }

        // reset previous configuration
        if (mCaptureConfigBuilder != null) {
            mCaptureConfigBuilder = null;
        }
        if (mCaptureConfig != null) {
            mCaptureConfig = null;
        }

        // Mode picks one of the two filters; both leave the built-up filter in
        // mCaptureConfigBuilder.
        if (mCaptureMode == MODE_ALLSUPPORTEDAPP) {
            if (!updateAllSupportedAppMode()) {
                return false;
            }
        } else if (mCaptureMode == MODE_SUPPORTEDGAMEAPP) {
            if (!updateSupportedGameApp()) {
                return false;
            }
        }

        // build() throws UnsupportedOperationException for a builder it rejects, which is reported
        // as a failed init.
        if (mCaptureConfigBuilder != null) {
            try {
                mCaptureConfig = mCaptureConfigBuilder.build();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
                mCaptureNotify.errorLog(TAG + "mCaptureConfigBuilder.build failed: invalid parameters");
                return false;
            }
        } else {
            mCaptureNotify.errorLog(TAG +"mCaptureConfigBuilder is null");
            return false;
        }

        int channelConfig = mChannelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        // -----------------------
        // init buffer data 10ms
        // -----------------------
        int mBufferSize_10_ms = (mChannelCount * mSampleRate * 20 / 1000);
        // Worked for the defaults, 2 channels times 44100 Hz times 20 gives 1764 bytes: 441 frames
        // of 2 channels at 2 bytes each, which is 10 ms.
        mBufferSize10msBytes = mBufferSize_10_ms;
        mBufferData10Ms = new byte[mBufferSize10msBytes];
        mOffsetSizeBufferData10Ms = 0;
        // Resets the block state so no bytes left from an earlier capture go into the first block.
        mIsNeedPushBuffer = false;

        final int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate,
            channelConfig, AudioFormat.ENCODING_PCM_16BIT);

        try {
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        } catch (Exception e) {
            mCaptureNotify.errorLog(TAG +"initialized fail: " + e.getMessage());
        }

        // With BUFFER_SIZE_FACTOR 4, a platform minimum of M bytes gives the record a buffer of 4M
        // bytes.
        mBufferSizeInBytes = BUFFER_SIZE_FACTOR * minBufferSize;
        mCaptureNotify.releaseLog(TAG +"sampleRate:" + mSampleRate
                + ", bufferSizeInBytes: " + mBufferSizeInBytes
                + ", minBufferSize: " + minBufferSize);

        // The record is given the PCM format, buffer size and playback capture configuration; it
        // captures other apps' playback, not microphone input.
        if (mCaptureConfig != null) {
            try {
                mAudioRecord = new AudioRecord.Builder()
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(mSampleRate)
                                .setChannelMask(channelConfig)
                                .build())
                        .setBufferSizeInBytes(mBufferSizeInBytes)
                        .setAudioPlaybackCaptureConfig(mCaptureConfig)
                        .build();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
                mCaptureNotify.errorLog(TAG + "mAudioRecord.build failed: invalid parameters");
                return false;
            }
        } else {
            mCaptureNotify.errorLog(TAG +"mCaptureConfig is null");
            return false;
        }

        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mCaptureNotify.errorLog(TAG +"initialized fail");
            mAudioRecord.release();
            mAudioRecord = null;
            return false;
        }

        mCaptureNotify.releaseLog(TAG +"audio format: " + mAudioRecord.getAudioFormat()
            + ", channels: " + mAudioRecord.getChannelCount()
            + ", sample rate: " + mAudioRecord.getSampleRate());

        return true;
    }

     /**
     * Start the audio playback capture thread.
     * must run the method after the initAudioPlaybackCapture method
     *
     * @return 0 if the start is successful, -14 if not initialized, -16 if already started
     */
    public int startAudioPlaybackCapture() {
        // Returns -14 when init has not created a record.
        if (mAudioRecord == null) {
            mCaptureNotify.errorLog(TAG +"start() called before init()");
            return -14;
        }

        // A non-null thread field marks capture as running; only stopAudioPlaybackCapture clears
        // it.
        if (mAudioPlaybackCaptureThread != null) {
            mCaptureNotify.releaseLog(TAG +"start() was already called");
            return -16;
        }

        // Create and start the capture thread.
        mAudioPlaybackCaptureThread = new AudioPlaybackCaptureThread("yrtcAudPlayCap");
        // Thread start failures are only logged; the method still returns 0.
        try {
            mAudioPlaybackCaptureThread.start();
        } catch (Exception e) {
            mCaptureNotify.releaseLog(TAG +"startAudioPlaybackCapture exception:" + e.getMessage());
        }
        mCaptureNotify.releaseLog(TAG +"Create a Thread name:" + "yrtcAudPlayCap");
        return 0;
    }

    /**
     * Reads from mAudioRecord on its own thread and pushes blocks until joinThread clears
     * keepAlive.
     */
    public class AudioPlaybackCaptureThread extends Thread {
        /**
         * Volatile, so the worker sees a false written by the thread that calls joinThread.
         */
        private volatile boolean keepAlive = true;

        public AudioPlaybackCaptureThread(String name) {
            super(name);
        }

        /**
         * Blocks the caller until run returns; the loop stops only after the read in progress
         * finishes, and interrupts are swallowed so the wait never ends early.
         */
        public void joinThread() {
            keepAlive = false;
            while (isAlive()) {
                try {
                    join();
                } catch (InterruptedException e) {
                    // Keep trying until join is successful.
                }
            }
        }

        @Override
        public void run() {
            // Urgent audio priority lowers the chance of reads lagging behind playback.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO );
            mCaptureNotify.releaseLog(TAG +"AudioPlaybackCaptureThread:" + getThreadInfo());
            try {
                mAudioRecord.startRecording();
            } catch (Exception e) {
                mCaptureNotify.errorLog(TAG +"AudioRecord.startRecording failed:" + e.getMessage());
                // When recording cannot start, the thread exits without the end push and without
                // removing its id.
                return;
            }

            // Each read asks for at most one 10 ms block.
            byte[] pcmBuffer = new byte[mBufferSize10msBytes];
            // keepAlive is checked only between reads, so stopping waits out a blocking read.
            while (keepAlive) {
                int bytesRead = mAudioRecord.read(pcmBuffer, 0, mBufferSize10msBytes);
                UpdateAudioPlaybackCaptureBuffer(pcmBuffer, bytesRead);
            }
            // last buffer flush, channel count 999 marks the end of capture
            mCaptureNotify.pushAudioPlayBackCaptureData(AUDIOPLAYBACKCAPTURE_ID, mBufferData10Ms
                    , mSampleRate, 999);

            // Runs after the end push and only on the normal exit path.
            removeThreadId();
        }
    }

     /**
     * Stop the audio playback capture.
     *
     * @return always true
     */
    public boolean stopAudioPlaybackCapture() {
        // Safe to call repeatedly; it returns true when no thread is running.
        if (mAudioPlaybackCaptureThread == null) {
            mCaptureNotify.releaseLog(TAG +"start() was never called, or stop() was already called");
            return true;
        }

        // The join comes first so that the worker has stopped reading before the record is stopped
        // and released.
        mAudioPlaybackCaptureThread.joinThread();
        mAudioPlaybackCaptureThread = null;

        try {
            if (mAudioRecord != null) {
                // Clearing the builder and config, with the record set to null, makes the next
                // init rebuild everything from the current static settings.
                mCaptureConfigBuilder = null;
                mCaptureConfig = null;
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        } catch (Exception e) {
            mCaptureNotify.errorLog(TAG +"stopCapture  fail: " + e.getMessage());
        }

        mCaptureNotify.releaseLog(TAG +"stopAudioPlaybackCapture");
        return true;
    }
}
