/*
 * The result is untyped and nullable, so callers must cast it and check for null.
 */
package unnamed

/**
 * 按给定类构建坐标轴点。
 */
public interface AxisPointBuilder<T> {
    public fun buildAxisPoint(type: Class<*>): Any?
}
