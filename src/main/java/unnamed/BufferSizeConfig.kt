/*
 * Chooses a buffer size from two optional, mutable configurations.
 */
package unnamed

object BufferSizeConfig {
    var primaryConfig: LargeChargeConfig? = null
    var fallbackConfig: LargeChargeConfig? = null

    // Method to determine the buffer size based on config priority
    fun getBufferSize(): Int {
        // The primary limit applies only while the primary config is enabled. For example, if it
        // is enabled with a limit of 0, the result is 5_000_000; if it is disabled and there is no
        // fallback config, the result is 500_000.
        return if (primaryConfig?.support == true) {
            primaryConfig?.largePayChargeAmountLimit?.takeIf { it > 0 } ?: 5_000_000
        } else {
            fallbackConfig?.payChargeAmountLimit?.takeIf { it > 0 } ?: 500_000
        }
    }

}
