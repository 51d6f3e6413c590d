/*
 * Wraps camera selection and seek-bar-driven operations from the debug sheet as functions over
 * IThunderApi. The mode decides how the two untyped fields are cast and which path runs.
 */
package com.yy.yycampro.home.main.ui.debug;

import android.widget.SeekBar;

import com.yy.yycampro.home.impl.thunder.IThunderApi;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import unnamed.CameraInfo;
import unnamed.CommonHelpers;

/**
 * 相机调试面板中按 ID 选择摄像头，或以滑杆进度执行给定操作，返回错误码和回读结果。
 *
 * Selects a camera by id, or runs the given operation with a seek bar's progress, returning the result code and summary.
 */
public final class CameraSelectAction implements Function1<IThunderApi, CameraDebugSheet.CameraDebugActionOutcome> {
    private final Object first;
    private final Object second;
    private final int mode;

    public CameraSelectAction(int mode,Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public CameraDebugSheet.CameraDebugActionOutcome invoke(IThunderApi thunder) {
        CameraDebugSheet.CameraDebugActionOutcome outcome;
        switch (this.mode){
            //选择摄像头
            case 0:
                CameraInfo camera;
                CameraDebugSheet sheet;
                // Mode 0 needs a CameraInfo first and a CameraDebugSheet second; other types throw
                // ClassCastException when invoke runs.
                camera = (CameraInfo) first;
                sheet = (CameraDebugSheet) second;
                thunder.getClass();
                String cameraId = camera.id;
                int rc = thunder.selectCameraById(cameraId);
                // On a 0 return the sheet's three camera flags are reset; the summary names the
                // requested id whatever the result.
                if (rc == 0) {
                    sheet.exposureAuto = false;
                    sheet.cameraPanelShown = false;
                    sheet.captureActive = false;
                }
                outcome=new CameraDebugSheet.CameraDebugActionOutcome(rc, CommonHelpers.concat("目标=", cameraId));
                return outcome;
            default:
                Function2 modifySeekBar;
                SeekBar seekBar;
                // Other modes need a Function2 and a SeekBar. The operation gets thunder and the
                // bar's progress as read when invoke runs, not at construction, and its result is
                // returned unchanged.
                modifySeekBar = (Function2) first;
                seekBar = (SeekBar) second;
                thunder.getClass();
                outcome= (CameraDebugSheet.CameraDebugActionOutcome) modifySeekBar.invoke(thunder, seekBar.getProgress());
                return outcome;

        }

        }
    }
