/*
 * Exposes one mutable CameraYuvOutputMode property that implementers must allow to be both read
 * and written.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraYuvOutputMode

/**
 * YUV 输出模式的可读写 holder。
 */
public interface YuvOutputModeHolder {
    public var yuvOutputMode: CameraYuvOutputMode
}
