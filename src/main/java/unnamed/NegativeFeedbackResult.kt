package unnamed

/**
 * Groups a fuzzy type, a detection score and a face position as one value.
 */
data class NegativeFeedbackResult(
    val fuzzyType: Int,
    val detectionScore: Float,
    val facePosition: Int
)
