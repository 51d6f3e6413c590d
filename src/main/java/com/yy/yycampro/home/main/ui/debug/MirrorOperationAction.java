/*
 * Wraps mirror and torch toggles from the debug sheet as functions over IThunderApi. Each returns
 * the call's code with a read-back summary and changes no sheet state.
 */
package com.yy.yycampro.home.main.ui.debug;

import com.yy.yycampro.home.impl.thunder.IThunderApi;

import kotlin.jvm.functions.Function1;

import unnamed.LogUtil;

/**
 * 相机调试面板中的镜像与闪光灯开关操作，执行后返回错误码和回读结果。
 *
 * Mirror and torch toggle operations of the debug panel, returning the result code and read-back summary.
 */
public final class MirrorOperationAction implements Function1<IThunderApi, CameraDebugSheet.CameraDebugActionOutcome> {
    private final boolean enabled;
    private final int actionType;

    public MirrorOperationAction(boolean enabled,int actionType) {
        this.actionType = actionType;
        this.enabled = enabled;
    }

    @Override
    public CameraDebugSheet.CameraDebugActionOutcome invoke(IThunderApi thunder) {
        String summary;int outcome;
        switch (actionType) {
            case 0:
                thunder.getClass();
                int setCameraPublishMirrorEnabled = thunder.setCameraPublishMirrorEnabled(this.enabled);
                // Both mirror modes read back both preview and publish mirroring, so the summary
                // shows whether setting one changed the other.
                summary = "本地预览=" + thunder.isCameraPreviewMirrorEnabled() + "；发布推流=" + thunder.isCameraPublishMirrorEnabled();
                return new CameraDebugSheet.CameraDebugActionOutcome(setCameraPublishMirrorEnabled, summary);
            case 1:
                thunder.getClass();
                 // Mode 1 sets preview mirroring and mode 0 sets publish mirroring; the code is
                 // returned as is, whether it signals success or not.
                 outcome = thunder.setCameraPreviewMirrorEnabled(enabled);
                summary = "本地预览=" + thunder.isCameraPreviewMirrorEnabled() + "；发布推流=" + thunder.isCameraPublishMirrorEnabled();
                return new CameraDebugSheet.CameraDebugActionOutcome(outcome, summary);
            // Any actionType other than 0 or 1 toggles the torch.
            default:
                thunder.getClass();
                outcome = thunder.setCameraTorchOn(enabled);
                boolean torchOpen = thunder.isCameraTorchOpen();
                boolean torchSupported = thunder.isCameraTorchSupported();
                 // The summary joins the target, the read-back state and the support flag, with
                 // support appended after the two labeled values.
                 summary = LogUtil.labeledPair("目标=", "；回读=", "；支持=", enabled, torchOpen).append(torchSupported).toString();
                return new CameraDebugSheet.CameraDebugActionOutcome(outcome, summary);
        }

    }
}
