/*
 * Reports whether a beauty recipe reset completed and how its metrics fared.
 */
package unnamed

data class BeautyRecipeResetResult(
    
    val businessCompleted: Boolean, 
    
    val metricsSuccess: Boolean,
    
    val metricsReportable: Boolean
)
