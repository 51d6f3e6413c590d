/*
 * Builds the parameter map for a product metric; a null productId is stored as a null value.
 */
package unnamed

/*
单例对象，用于创建统计参数。
 */
object BeautyMetricUtils {

    fun createProductParams(productName: String, productId: String): HashMap<String, String> {
        return hashMapOf(
            "productName" to productName,
            "productID" to productId
        )
    }
}
