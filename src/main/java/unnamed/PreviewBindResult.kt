/*
 * What binding a preview view hands back: the binder's binding (ready, release, capture).
 */
package unnamed

import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder

typealias PreviewBindResult = CameraPreviewBinder.PreviewBinding
