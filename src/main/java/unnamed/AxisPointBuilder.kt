/*
 * The generated "<interface>$$AxisBinder" classes build their service through this, which is the
 * provider that tv.athena.core.axis.Axis looks for.
 */
package unnamed

/**
 * 按给定类构建坐标轴点。
 */
typealias AxisPointBuilder<T> = tv.athena.core.axis.AxisProvider<T>
