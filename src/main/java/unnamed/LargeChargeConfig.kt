/*
 * Holds large-charge settings: whether the feature is supported, a minimum display amount and two
 * charge amount limits.
 */
package unnamed

data class LargeChargeConfig(
        val support: Boolean,
        val showMinAmount: Int,
        val payChargeAmountLimit: Int,
        val largePayChargeAmountLimit: Int
)
