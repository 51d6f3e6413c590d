/*
 * Implemented by the generated "<interface>$$AxisBinder" classes: tv.athena.core.axis.Axis creates
 * the binder of a looked-up interface and takes the service it builds.
 */
package unnamed

/**
 * 按给定类构建坐标轴点。
 */
public interface AxisPointBuilder<T> {
    public fun buildAxisPoint(c: Class<T>): T?
}
