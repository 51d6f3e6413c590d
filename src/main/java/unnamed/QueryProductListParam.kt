/*
 * Has no properties. Any two instances of the same class are equal, hashCode is always 0 (31*0+0
 * at every step), and toString prints fixed zero and null values.
 */
package unnamed

/**
 * 充值产品列表查询条件
 */
class QueryProductListParam {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        return true
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + 0
        result = 31 * result + 0
        result = 31 * result + (0.hashCode())
        return result
    }

    override fun toString(): String {
        return "QueryProductListParam(appId=0, usedChannel=0, currencyType=0, expand=${null})"
    }
}
