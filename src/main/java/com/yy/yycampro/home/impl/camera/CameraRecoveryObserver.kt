/*
 * Collects the session's source-state flow into a CameraRecoveryCollector, and the call stays
 * suspended for as long as that flow keeps emitting.
 */
package com.yy.yycampro.home.impl.camera

/** 订阅视频源状态流，交给 CameraRecoveryCollector 判断是否恢复相机 */
internal suspend fun observeCameraRecovery(
    controller: AppCameraController,
    session: CameraFrameworkSession
) {
    session.capability.videoSession().sourceState.collect(CameraRecoveryCollector(controller, session))
}
