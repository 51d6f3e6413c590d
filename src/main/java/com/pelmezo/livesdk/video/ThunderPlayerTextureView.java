/*
 * Renders a video stream inside an Android view group by having YMFPlayerAPI create a
 * texture-backed child view and adding it as a child. Every constructor calls createVideoView, so
 * the player and mUniformView exist before any other method runs. Later calls pass mUniformView to
 * the player as the render target. Layout and scale mode are kept in fields and reapplied when the
 * view is made. Multi-view mode also sets the lianmai mode on YYVideoSDK, and stream linking
 * tracks the current id in mStreamId.
 */
package com.pelmezo.livesdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.pelmezo.livesdk.log.ThunderLog;
import com.yy.mediaframework.Constant;
import com.yy.mediaframework.YYVideoSDK;
import com.yy.videoplayer.YMFPlayerAPI;
import com.yy.videoplayer.view.YMFLayoutParams;
import com.yy.videoplayer.view.YMFVideoPosition;

import unnamed.StringBuilderUtils;

/**
 * 视频渲染View
 */
public class ThunderPlayerTextureView extends VideoPlayerView implements ThunderVideoPlayer {
    private final String TAG = "ThunderPlayerView " + Integer.toHexString(hashCode());


    public final int INVALID_STREAM_ID = -1;

    private YMFPlayerAPI mYMFPlayerInstance = null;
    private YMFLayoutParams mYMFLayoutParams;
    /**
     * 0 means not linked; set by linkToStream(long) and reset by both unLinkFromStream variants
     * that take no view type.
     */
    private long mStreamId = 0;
    private boolean mUseTextureView = false;

    public ThunderPlayerTextureView(Context context) {
        super(context);
        createVideoView();
    }

    public ThunderPlayerTextureView(Context context, AttributeSet set){
        super(context, set);
        createVideoView();
    }

    public ThunderPlayerTextureView(Context context, AttributeSet set, int def){
        super(context, set, def);
        createVideoView();
    }

    /**
     * The layout is stored so createVideoView can reapply it; null, as sent by
     * leaveMultiVideoViewMode, goes to the player as is.
     */
    private void setUseMultiVideoView(YMFLayoutParams params) {
        if(ThunderLog.isInfoValid()) {
            ThunderLog.info(TAG, "setUseMultiVideoView");
        }

        this.mYMFLayoutParams = params;
        if (null != this.mYMFPlayerInstance) {
            this.mYMFPlayerInstance.setViewLayout(mUniformView, params);
        }
    }


    @Override
    public void clearLastFrame() {
        if (null != mYMFPlayerInstance && null!=mUniformView) {
            mYMFPlayerInstance.releaseRenderImage(mUniformView);
        }

    }

    /**
     * Reuses an existing player and switches it to texture mode before createView, so the new view
     * uses it. It then adds the view and reapplies any stored layout and the current scale mode.
     * mPrepared is set only when a view came back, though the method returns true either way.
     * Called from a constructor, the logged size is normally 0x0 because the view has not yet been
     * laid out.
     */
    public boolean createVideoView() {
        if (null == mYMFPlayerInstance){
            mYMFPlayerInstance = YMFPlayerAPI.newInstance();
        }

        mYMFPlayerInstance.setUseTextureView(true);
        mUniformView = mYMFPlayerInstance.createView(getContext());
        if (null != mUniformView) {
            addView(mUniformView);
            if (null != mYMFLayoutParams) {
                mYMFPlayerInstance.setViewLayout(mUniformView, mYMFLayoutParams);
            }
            mYMFPlayerInstance.setScaleMode(mUniformView, mScaleMode, -1);
            mPrepared = true;
        }

        ThunderLog.release("yvideo-Java", "createUnityVideoView: size " + this.getWidth() + "x" + this.getHeight());
        return true;
    }

    @Override
    public void enterMultiVideoViewMode(YMFLayoutParams multiVideoViewParams, Constant.MultiLianmaiMode lianmaiMode) {
        if(ThunderLog.isInfoValid()) {
            ThunderLog.info(TAG, "enterMultiVideoViewMode multiVideoViewParams = [" + multiVideoViewParams + "], lianmaiMode=" + lianmaiMode);
        }

        // Null input builds one WRAP_CONTENT slot at index 0, origin (0,0), and returns without
        // changing the lianmai mode.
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
        synchronized (this){
            YYVideoSDK.getInstance().setMultiVideoLianmaiMode(lianmaiMode);
            setUseMultiVideoView(multiVideoViewParams);
        }

    }

    @Override
    public Bitmap getVideoScreenshot(int mirror) {

        synchronized (this) {
            // Only the player is checked; mUniformView is passed to it as it is.
            if (null == mYMFPlayerInstance) {
                return null;
            }

            return this.mYMFPlayerInstance.getVideoScreenshot(mUniformView, mirror);
        }
    }


    public boolean isViewLinkedToStream() {
        return mStreamId != 0;
    }

    /**
     * True once createVideoView got a view back from the player.
     */
    public boolean isViewPrepared() {
        return mPrepared;
    }


    @Override
    public void leaveMultiVideoViewMode() {
        if(ThunderLog.isInfoValid()) {
            ThunderLog.info(TAG, "leaveMultiVideoViewMode ");
        }

        synchronized (this) {
            setUseMultiVideoView(null);
            YYVideoSDK.getInstance().setMultiVideoLianmaiMode(Constant.MultiLianmaiMode.NormalMode);
        }
    }

    @Override
    public int linkToStream(long streamId, int viewType) {
        ThunderLog.release("yvideo-Java", TAG + " linkToStream mUniformView " + mUniformView + " linkToStream " + streamId + " videoIndex " + viewType);
        // Returns -1 for a zero stream id, a negative view type or no view, checked in that order.
        // Otherwise it returns the player's result, or 0 if there is no player; mStreamId is not
        // changed.
        if(streamId==0){
            return -1;
        }
        if(viewType<0){
            return -1;
        }
        if(mUniformView==null){
            return -1;
        }
        if (null != mYMFPlayerInstance) {
            return mYMFPlayerInstance.linkStream(mUniformView, streamId,viewType);
        }
        return 0;
    }

    @Override
    public void setMirrorMode(int index, int mirrorMode) {
        // Stores the converted mode and applies it at the given index; only the player is
        // null-checked before the call.
        this.mMirrorMode = mirrorModeConvert(mirrorMode);
        if (null != mYMFPlayerInstance) {
            mYMFPlayerInstance.setMirrorMode(mUniformView, mMirrorMode, index);
        }

    }

    @Override
    public int setRemoteVideoStreamLastFrameMode(int mode){
        // 0 turns black last-frame rendering on and any other value turns it off; returns -1 only
        // when there is no player.
        if (null != mYMFPlayerInstance) {
            if (0 == mode) {
                mYMFPlayerInstance.setLastFrameRenderBlack(mUniformView, true);
            } else {
                mYMFPlayerInstance.setLastFrameRenderBlack(mUniformView, false);
            }
            return 0;
        }else{
            return -1;
        }
    }

    @Override
    public boolean setScaleMode(int index, int scaleMode) {
        synchronized (this){
            this.mScaleMode = scaleModeConvert(scaleMode);
            if (null != mYMFPlayerInstance) {
                mYMFPlayerInstance.setScaleMode(mUniformView, mScaleMode, index);
            }
        }
        // Always false, whatever the player did.
        return false;
    }

    public boolean setScaleMode(int scaleMode) {
        this.mScaleMode = scaleModeConvert(scaleMode);
        if (null != mYMFPlayerInstance) {
            mYMFPlayerInstance.setScaleMode(mUniformView, mScaleMode, -1);
        }
        return false;
    }

    @Override
    public int switchDualVideoView(long fromStreamId, long toStreamId, int viewType) {
        // Either id being 0, or no view, gives -1; otherwise the player's result is returned.
        if (fromStreamId == 0 || toStreamId == 0 || mUniformView==null) {
            return -1;
        }

        if (null != mYMFPlayerInstance && null != mUniformView) {
            return mYMFPlayerInstance.switchDualVideoView(mUniformView, fromStreamId, toStreamId, viewType);
        } else {
            return -1;
        }
    }

    /**
     * Records streamId after the player call, whether or not that call was made.
     */
    public void linkToStream(long streamId) {
        synchronized (this){
            if (null != mYMFPlayerInstance && null != mUniformView) {
                mYMFPlayerInstance.linkStream(mUniformView, streamId, -1);
            }
            mStreamId = streamId;
        }
        StringBuilder builder = new StringBuilder();
        ThunderLog.release("yvideo-Java", StringBuilderUtils.join(streamId, TAG, " linkToStream ", builder));
    }

    @Override
    public int unLinkFromStream(long streamid, int viewType) {
        ThunderLog.release("yvideo-Java", TAG + " unLinkFromStream mUniformView " + mUniformView + " linkToStream " + streamid + " videoIndex " + viewType);
        if(streamid==0){
            return -1;
        }
        if(viewType<0){
            return -1;
        }
        if(mUniformView==null){
            return -1;
        }
        if (null != mYMFPlayerInstance) {
            return mYMFPlayerInstance.unLinkStream(mUniformView, streamid,viewType);
        }
        return 0;
    }

    /**
     * Unlinks the recorded mStreamId with index -1 and resets it to 0.
     */
    public void unLinkFromStream() {
        if (null != mYMFPlayerInstance && null != mUniformView) {
            mYMFPlayerInstance.unLinkStream(mUniformView, mStreamId,-1);
        }
        mStreamId = 0;
        ThunderLog.release("yvideo-Java", TAG + " unLinkFromStream() ");
    }

    /**
     * Unlinks the given id, not mStreamId, then resets mStreamId to 0.
     */
    public void unLinkFromStream(long streamId) {
        synchronized (this){
            if (null != mYMFPlayerInstance && null != mUniformView) {
                mYMFPlayerInstance.unLinkStream(mUniformView, streamId,-1);
            }
            mStreamId = 0;
        }
        StringBuilder builder = new StringBuilder();
        ThunderLog.release("yvideo-Java", StringBuilderUtils.join(streamId, TAG, " unLinkFromStream ", builder));
    }

    @Override
    public void updateMultiViewLayout(YMFLayoutParams multiVideoViewParams) {
        // Stored so a later createVideoView reapplies it, and sent to the player now.
        this.mYMFLayoutParams = multiVideoViewParams;
        if (null != mYMFPlayerInstance) {
            mYMFPlayerInstance.setViewLayout(mUniformView, multiVideoViewParams);
        }

    }


}
