/*
 * Recording snapshot whose defaults give a non-recording state with zero size and no error.
 */
package unnamed

data class ExportProgress(
    val isRecording: Boolean = false,
    val durationMs: Long = 0,
    val fileSizeBytes: Long = 0,
    val errorCode: Int = 0,
    val errorMessage: String = "",
)
