/*
 * Filters scores with two predicates and removes duplicates. It then sorts them by four keys in
 * order, the first two built from the target's width-to-height value and area. The sequence stays
 * lazy until toList.
 */
package unnamed

fun List<Score>.filterAndSort(target: FrameFormat, magicSeed: Long): List<Score> {
    val targetRatio = target.width / target.height
    val targetArea = target.width * target.height

    return asSequence()
        .filter(FrameSizer(6))
        .filter(ThresholdFilter(magicSeed, 1))
        .distinct()
        .sortedWith(
            compareBy(
                LogRatioFunction(targetRatio, 0),
                LogRatioFunction(targetArea, 1),
                DispatchFunction(target, 20),
                FrameSizer(7)
            )
        )
        .toList()
}
