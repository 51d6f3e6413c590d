/*
 * Wraps camera switching and center-focus actions from the debug sheet as functions over
 * IThunderApi. The mode chosen at construction decides both the call and how target is cast: modes
 * 0 to 3 expect a CameraDebugSheet, and other modes a CameraDebugActionOutcome. Each return code
 * is packed with a read-back summary, and sheet flags are cleared only when the call returns 0.
 */
package com.yy.yycampro.home.main.ui.debug;

import android.content.Context;
import android.view.View;

import com.yy.yycampro.home.impl.thunder.IThunderApi;

import kotlin.jvm.functions.Function1;

import unnamed.CommonHelpers;

/**
 * 相机调试面板中的切换摄像头与对焦操作，执行后返回错误码和回读结果。
 *
 * Camera switching and focus operations of the debug panel, returning the result code and read-back summary.
 */
public final class DebugOperationAction implements Function1<IThunderApi, CameraDebugSheet.CameraDebugActionOutcome> {
    private final Object target;
    private final int mode;

    public DebugOperationAction(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public CameraDebugSheet.CameraDebugActionOutcome invoke(IThunderApi thunder) {
                CameraDebugSheet sheet;
                switch (this.mode){
                    case 0:
                        sheet=(CameraDebugSheet) target;
                        thunder.getClass();
                        // On success the three sheet flags are reset to false; the summary reads
                        // front or rear from the API after the call, whatever its result.
                        int rc = thunder.switchCamera();
                        if (rc == 0) {
                            sheet.exposureAuto = false;
                            sheet.cameraPanelShown = false;
                            sheet.captureActive = false;
                        }
                        return new CameraDebugSheet.CameraDebugActionOutcome(rc, "返回后回读：" + (thunder.isFrontCamera() ? "前置" : "后置"));
                    case 1:
                        sheet=(CameraDebugSheet) target;
                        thunder.getClass();
                        // Modes 1 and 3 pass false and true to switchFrontCamera, where mode 0
                        // toggles with switchCamera.
                        rc = thunder.switchFrontCamera(false);
                        if (rc == 0) {
                            sheet.exposureAuto = false;
                            sheet.cameraPanelShown = false;
                            sheet.captureActive = false;
                        }
                        return new CameraDebugSheet.CameraDebugActionOutcome(rc, "返回后回读：" + (thunder.isFrontCamera() ? "前置" : "后置"));
                    case 2:
                        sheet=(CameraDebugSheet) target;
                        thunder.getClass();
                        int w = 0;
                        int h = 0;
                        Context context = sheet.requireContext();
                        context.getClass();
                        // Width and height stay 0 when the preview view is null or not yet laid
                        // out.
                        View previewView = thunder.getThunderPreviewView(context);
                        if (previewView != null) {
                            w = previewView.getWidth();
                        }
                        if (previewView != null) {
                            h = previewView.getHeight();
                        }
                        // If either side is 0 or less, the result is -2 and no camera call is
                        // made; otherwise focus goes to the exact center, so 1080x1920 gives
                        // (540.0, 960.0).
                        int outcome = (w <= 0 || h <= 0) ? -2 : thunder.setCameraFocusPositionInPreview(w / 2.0f, h / 2.0f);
                        if (outcome == 0) {
                            // A successful focus clears exposureAuto and captureActive but leaves
                            // cameraPanelShown unchanged.
                            sheet.exposureAuto = false;
                            sheet.captureActive = false;
                        }
                        // The summary uses integer halves, so a view 1081 wide shows 540 while
                        // focus was set at 540.5.
                        return new CameraDebugSheet.CameraDebugActionOutcome(outcome, CommonHelpers.formatPair(w / 2, h / 2, "预览中心=(", ", ", ")"));
                    case 3:
                        sheet=(CameraDebugSheet) target;
                        thunder.getClass();
                        rc = thunder.switchFrontCamera(true);
                        if (rc == 0) {
                            sheet.exposureAuto = false;
                            sheet.cameraPanelShown = false;
                            sheet.captureActive = false;
                        }
                        return new CameraDebugSheet.CameraDebugActionOutcome(rc, "返回后回读：" + (thunder.isFrontCamera() ? "前置" : "后置"));
                    default:
                        // Any other mode passes the outcome object and thunder to the shared apply
                        // helper and returns its result.
                        return DebugViewFragment$setCameraModuleOperationsDebug$8$1.apply((CameraDebugSheet.CameraDebugActionOutcome) target, (IThunderApi) thunder);
                }
    }
}
