/*
 * Wraps one camera lock or preview toggle from the debug sheet as a function over IThunderApi.
 * invoke makes the call chosen by actionType and copies the requested state into sheet fields only
 * when that call returns 0. It then packs the return code and a text summary into a
 * CameraDebugActionOutcome.
 */
package com.yy.yycampro.home.main.ui.debug;

import com.yy.yycampro.home.impl.thunder.IThunderApi;

import kotlin.jvm.functions.Function1;

import unnamed.LogFormatter;

/**
 * 相机调试面板中的锁定与预览开关操作，执行后返回错误码和回读结果。
 *
 * Camera lock and preview toggle operations of the debug panel, returning the result code and read-back summary.
 */
public final class CameraOperationAction implements Function1<IThunderApi, CameraDebugSheet.CameraDebugActionOutcome> {
    private final int actionType;
    private final CameraDebugSheet owner;
    private final boolean enabled;

    public CameraOperationAction(CameraDebugSheet owner, boolean enabled) {
        // The two-argument constructor always builds the preview start/stop action, type 3.
        this.actionType = 3;
        this.owner = owner;
        this.enabled = enabled;
    }

    public CameraOperationAction(boolean enabled, CameraDebugSheet owner, int actionType) {
        this.actionType = actionType;
        this.enabled = enabled;
        this.owner = owner;
    }

    @Override
    public CameraDebugSheet.CameraDebugActionOutcome invoke(IThunderApi thunder) {
        int rc;
        switch (actionType) {
            case 0:
                // getClass() throws NullPointerException for a null thunder before any camera call
                // is made.
                thunder.getClass();
                rc = thunder.setCameraAWBLocked(enabled);
                if (rc == 0) {
                    owner.cameraPanelShown = enabled;
                }
                // The summary shows the sheet field after the update, so a failed call reports the
                // old value; for example, enabled true with rc -1 shows the previous
                // cameraPanelShown.
                return new CameraDebugSheet.CameraDebugActionOutcome(rc, LogFormatter.labeled("已成功应用=", owner.cameraPanelShown));
            case 1:
                thunder.getClass();
                rc = thunder.setCameraFocusLocked(enabled);
                if (rc == 0) {
                    owner.captureActive = enabled;
                }
                return new CameraDebugSheet.CameraDebugActionOutcome(rc, LogFormatter.labeled("已成功应用=", owner.captureActive));
            case 2:
                thunder.getClass();
                rc = thunder.setCameraFocusAndExposureModeLocked(enabled);
                if (rc == 0) {
                    owner.exposureAuto = enabled;
                    owner.captureActive = enabled;
                }
                // Unlike the other lock actions, this summary reads the lock state back from the
                // API, not from the sheet.
                return new CameraDebugSheet.CameraDebugActionOutcome(rc, "目标=" + enabled + "；回读=" + thunder.isCameraFocusAndExposureModeLocked());
            case 3:
                thunder.getClass();
                // previewEnabled records the request even if the start or stop call then fails.
                owner.previewEnabled = enabled;
                if (enabled) {
                    rc = thunder.startPreview();
                } else {
                    rc = thunder.stopPreview();
                }
                if (rc == 0) {
                    // A successful stop also resets previewActive and the three lock flags, while
                    // a successful start changes none of them.
                    if (!enabled) {
                        owner.previewActive = Boolean.FALSE;
                    }
                    if (!enabled) {
                        owner.exposureAuto = false;
                        owner.cameraPanelShown = false;
                        owner.captureActive = false;
                    }
                }
                return new CameraDebugSheet.CameraDebugActionOutcome(rc, "目标=" + enabled + "；回读：Camera=" + (thunder.isCameraOpen() ? "已打开" : "已关闭"));
            default:
                thunder.getClass();
                rc = thunder.setCameraExposureLocked(enabled);
                if (rc == 0) {
                    owner.exposureAuto = enabled;
                }
                return new CameraDebugSheet.CameraDebugActionOutcome(rc, LogFormatter.labeled("已成功应用=", owner.exposureAuto));
        }
    }
}
