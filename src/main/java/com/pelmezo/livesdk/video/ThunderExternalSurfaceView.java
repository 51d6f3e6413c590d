/*
 * Routes video from a YMFPlayerAPI player onto a Surface handed in from outside, rather than onto
 * a view of its own. The class owns one player made in the constructor, and every rendering call
 * passes the stored mExternalSurface as the target. So createExternalSurface must run before
 * linking, layout, scale, mirror or screenshot calls can reach the player. Surface lifecycle
 * events go straight to the player, and multi-view mode also sets the process-wide lianmai mode on
 * YYVideoSDK. After release drops the player, the methods do nothing or return -1 or null.
 */
package com.pelmezo.livesdk.video;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.ViewGroup;

import com.pelmezo.livesdk.log.ThunderLog;
import com.yy.mediaframework.Constant;
import com.yy.mediaframework.YYVideoSDK;
import com.yy.videoplayer.YMFPlayerAPI;
import com.yy.videoplayer.decoder.VideoConstant;
import com.yy.videoplayer.view.YMFLayoutParams;
import com.yy.videoplayer.view.YMFVideoPosition;

import unnamed.StringBuilderUtils;

public class ThunderExternalSurfaceView implements ThunderVideoPlayer {
    /**
     * Adding the hash code in hex (a hash of 255 gives "ff") tells instances apart in a shared
     * log.
     */
    private final String TAG = "ThunderExternalSurfaceView " + Integer.toHexString(hashCode());


    /**
     * Made once in the constructor and set to null only by release; nothing here creates it again,
     * so every method checks it for null.
     */
    private YMFPlayerAPI mYMFPlayerInstance = null;
    private YMFLayoutParams mYMFLayoutParams;
    /**
     * Set only by createExternalSurface; destoryExternalSurface leaves the reference in place.
     */
    private Surface mExternalSurface;
    /**
     * 0 means not linked; the single-argument link and unlink methods keep it, and
     * isViewLinkedToStream reads it.
     */
    private long mStreamId = 0;
    /**
     * These hold the last values from the converters and reach the player only if a surface is
     * already set when the setter runs.
     */
    private VideoConstant.ScaleMode mScaleMode = VideoConstant.ScaleMode.AspectFit;
    private VideoConstant.MirrorMode mMirrorMode = VideoConstant.MirrorMode.Disabled;

    public ThunderExternalSurfaceView(){
        this.mYMFPlayerInstance = YMFPlayerAPI.newInstance();
    }

    /**
     * The layout is stored even without a surface, but the player sees it only once a surface
     * exists; null, as sent by leaveMultiVideoViewMode, is passed to the player as is.
     */
    private void setUseMultiVideoView(YMFLayoutParams params) {
        if (ThunderLog.isInfoValid()) {
            ThunderLog.info(TAG, "setUseMultiVideoView");
        }

        this.mYMFLayoutParams = params;
        if (null != mYMFPlayerInstance && null != mExternalSurface) {
            mYMFPlayerInstance.setViewLayout(mExternalSurface, params);
        }
    }

    /**
     * Forwards the new size to the player; the surface passed here is not stored, so later calls
     * still target the one from createExternalSurface.
     */
    public void changeExternalSurface(Surface surface, int width, int height){
        if (null != mYMFPlayerInstance) {
            mYMFPlayerInstance.onExternalSurfaceChanged(surface, width, height);
        }
    }

    @Override
    public void clearLastFrame() {
        if (null != mYMFPlayerInstance && null != mExternalSurface) {
            mYMFPlayerInstance.releaseRenderImage(mExternalSurface);
        }

    }


    @Override
    public void enterMultiVideoViewMode(YMFLayoutParams multiVideoViewParams, Constant.MultiLianmaiMode lianmaiMode) {
        if (ThunderLog.isInfoValid()) {
            ThunderLog.info(TAG, "enterMultiVideoViewMode multiVideoViewParams = [" + multiVideoViewParams + "], lianmaiMode=" + lianmaiMode);
        }

        // With no layout given, a single slot is built at index 0, origin (0,0), with WRAP_CONTENT
        // width and height; this path returns before the lianmai mode is touched, so the SDK keeps
        // its current mode.
        if(multiVideoViewParams == null){
            multiVideoViewParams = new YMFLayoutParams(1);
            YMFVideoPosition param = new YMFVideoPosition();
            param.mIndex = 0;
            param.mX = 0;
            param.mY = 0;
            param.mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            param.mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            multiVideoViewParams.mDrawPosition[0] = param;
            setUseMultiVideoView(multiVideoViewParams);
            return;
        }
        // Holding the lock on this keeps the global mode change and the layout change together
        // relative to other synchronized calls such as leaveMultiVideoViewMode.
        synchronized (this) {
            YYVideoSDK.getInstance().setMultiVideoLianmaiMode(lianmaiMode);
            setUseMultiVideoView(multiVideoViewParams);
        }
    }

    /**
     * The surface is stored before the player is told, so every later call targets it; call this
     * before any linking or display setting.
     */
    public void createExternalSurface(Surface surface){
        this.mExternalSurface = surface;
        if (null != mYMFPlayerInstance) {
            mYMFPlayerInstance.onExternalSurfaceCreated(surface);
        }

    }
    public void destoryExternalSurface(Surface surface){
        if (null != mYMFPlayerInstance) {
            mYMFPlayerInstance.onExternalSurfaceDestroyed(surface);
        }
    }

    public Surface getExternalSurface(){
        return mExternalSurface;
    }

    @Override
    public Bitmap getVideoScreenshot(int mirror) {
        // Returns null after release or before any surface has been created.
        synchronized (this) {
            if (null == mYMFPlayerInstance || null == mExternalSurface) {
                return null;
            }
            return mYMFPlayerInstance.getVideoScreenshot(mExternalSurface, mirror);
        }
    }

    public boolean isViewLinkedToStream() {
        return mStreamId != 0;
    }

    @Override
    public void leaveMultiVideoViewMode() {
        if (ThunderLog.isInfoValid()) {
            ThunderLog.info(TAG, "leaveMultiVideoViewMode ");
        }

        synchronized (this) {
            // The layout is cleared first, then the SDK mode goes back to NormalMode.
            setUseMultiVideoView(null);
            YYVideoSDK.getInstance().setMultiVideoLianmaiMode(Constant.MultiLianmaiMode.NormalMode);
        }
    }

    /**
     * Any value other than 0 or 1, say 5, logs a warning and falls back to Disabled.
     */
    public VideoConstant.MirrorMode mirrorModeConvert(int mirrorMode) {
        /// 0 = Disabled, 1 = Enabled
        switch (mirrorMode) {
            case 0:
                return VideoConstant.MirrorMode.Disabled;
            case 1:
                return VideoConstant.MirrorMode.Enabled;
            default:
                ThunderLog.warn("yvideo-Java", "invalid mirror mode %d", mirrorMode);
                return VideoConstant.MirrorMode.Disabled;
        }
    }

    /**
     * The player is released and nulled, so a second call does nothing; mExternalSurface is kept.
     */
    public void release() {
        this.mYMFLayoutParams = null;
        if (null != mYMFPlayerInstance) {
            mYMFPlayerInstance.release();
            mYMFPlayerInstance = null;
        }

    }


    /**
     * Out-of-range input such as 7 or -1 logs a warning and gives AspectFit, the same as the field
     * default.
     */
    public VideoConstant.ScaleMode scaleModeConvert(int scaleMode) {
        /// 0 = FillParent, 1 = AspectFit, 2 = ClipToBounds, 3 = Original
        switch (scaleMode) {
            case 0:
                return VideoConstant.ScaleMode.FillParent;
            case 1:
                return VideoConstant.ScaleMode.AspectFit;
            case 2:
                return VideoConstant.ScaleMode.ClipToBounds;
            case 3:
                return VideoConstant.ScaleMode.Original;
            default:
                ThunderLog.warn("yvideo-Java", "invalid scale mode %d", scaleMode);
                return VideoConstant.ScaleMode.AspectFit;
        }
    }

    @Override
    public void setMirrorMode(int index, int mirrorMode) {
        this.mMirrorMode = mirrorModeConvert(mirrorMode);
        if (null != mYMFPlayerInstance && null != mExternalSurface) {
            mYMFPlayerInstance.setMirrorMode(mExternalSurface, mMirrorMode, index);
        }

    }


    /**
     * Mode 0 makes the last frame render black; any other value, such as 1, turns that off.
     * Returns 0 whenever a player exists and -1 after release; the surface is not checked.
     */
    @Override
    public int setRemoteVideoStreamLastFrameMode(int mode){
        if (null != mYMFPlayerInstance) {
            if (0 == mode) {
                mYMFPlayerInstance.setLastFrameRenderBlack(mExternalSurface, true);
            } else {
                mYMFPlayerInstance.setLastFrameRenderBlack(mExternalSurface, false);
            }
            return 0;
        }else{
            return -1;
        }
    }

    @Override
    public boolean setScaleMode(int index, int scaleMode) {
        synchronized (this) {
            this.mScaleMode = scaleModeConvert(scaleMode);
            if (null != mYMFPlayerInstance && null != mExternalSurface) {
                mYMFPlayerInstance.setScaleMode(mExternalSurface, mScaleMode, index);
            }
        }
        // Always false, whether or not the mode reached the player.
        return false;
    }

    /**
     * Same as the indexed version with index -1, applying to the whole surface, but without taking
     * the lock.
     */
    public boolean setScaleMode(int scaleMode) {
        this.mScaleMode = scaleModeConvert(scaleMode);
        if (null != mYMFPlayerInstance && null != mExternalSurface) {
            mYMFPlayerInstance.setScaleMode(mExternalSurface, mScaleMode, -1);
        }
        return false;
    }


    @Override
    public int switchDualVideoView(long fromStreamId, long toStreamId, int viewType) {
        // Either stream id being 0, or no surface, gives -1 before the player is asked; otherwise
        // the player's own result is returned.
        if (fromStreamId == 0 || toStreamId == 0 || mExternalSurface==null) {
            return -1;
        }

        if (null != mYMFPlayerInstance && null != mExternalSurface) {
            return mYMFPlayerInstance.switchDualVideoView(mExternalSurface, fromStreamId, toStreamId, viewType);
        } else {
            return -1;
        }
    }

    @Override
    public int linkToStream(long streamid, int viewType) {
        ThunderLog.release("yvideo-Java", TAG + " linkToStream mExternalSurface " + mExternalSurface + " linkToStream " + streamid + " videoIndex " + viewType);
        // Checks run in order (zero stream id, negative view type, no surface), each giving -1; a
        // released player gives 0. Unlike linkToStream(long), mStreamId is not updated.
        if (streamid == 0) {
            return -1;
        }
        if (viewType < 0) {
            return -1;
        }
        if(mExternalSurface==null) {
            return -1;
        }
        if (null != mYMFPlayerInstance) {
            return mYMFPlayerInstance.linkStream(mExternalSurface, streamid, viewType);
        }
        return 0;
    }

    /**
     * Links with index -1 and records streamId in mStreamId whether or not the player call was
     * made.
     */
    public void linkToStream(long streamId) {
        synchronized (this) {
            if (null != mYMFPlayerInstance && null != mExternalSurface) {
                mYMFPlayerInstance.linkStream(mExternalSurface, streamId, -1);
            }
            mStreamId = streamId;
        }
        StringBuilder builder = new StringBuilder();
        ThunderLog.release("yvideo-Java", StringBuilderUtils.join(streamId, TAG, " linkToStream ", builder));
    }

    @Override
    public int unLinkFromStream(long streamid, int viewType) {
        ThunderLog.release("yvideo-Java", TAG + " unLinkFromStream mUniformView " + mExternalSurface + " linkToStream " + streamid + " videoIndex " + viewType);
        // Same checks and results as linkToStream(long, int); mStreamId is left unchanged.
        if (streamid == 0) {
            return -1;
        }
        if (viewType < 0) {
            return -1;
        }
        if(mExternalSurface==null){
            return -1;
        }
        if (null != mYMFPlayerInstance) {
            return mYMFPlayerInstance.unLinkStream(mExternalSurface, streamid, viewType);
        }
        return 0;
    }

    /**
     * Unlinks whatever mStreamId holds, then resets it to 0.
     */
    public void unLinkFromStream() {
        if (null != mYMFPlayerInstance && null != mExternalSurface) {
            mYMFPlayerInstance.unLinkStream(mExternalSurface, mStreamId, -1);
        }
        mStreamId = 0;
        ThunderLog.release("yvideo-Java", TAG + " unLinkFromStream() ");
    }

    /**
     * Unlinks the given id rather than mStreamId, yet still resets mStreamId to 0.
     */
    public void unLinkFromStream(long streamId) {
        synchronized (this) {
            if (null != mYMFPlayerInstance && null != mExternalSurface) {
                mYMFPlayerInstance.unLinkStream(mExternalSurface, streamId, -1);
            }
            mStreamId = 0;
        }
        StringBuilder builder = new StringBuilder();
        ThunderLog.release("yvideo-Java", StringBuilderUtils.join(streamId, TAG, " unLinkFromStream ", builder));
    }

    @Override
    public void updateMultiViewLayout(YMFLayoutParams multiVideoViewParams) {
        // Same effect as setUseMultiVideoView, minus the log line.
        this.mYMFLayoutParams = multiVideoViewParams;
        if (null != mYMFPlayerInstance && null != mExternalSurface) {
            mYMFPlayerInstance.setViewLayout(mExternalSurface, multiVideoViewParams);
        }

    }


}
