/*
 * Pairs a core domain with an optional hs. Equality and hashing use only hs, and a null hs never
 * equals anything.
 */
package com.yy.fastnet.persist

data class HeartCoreDomain(val domain: String, var hs: String?) {
    override fun equals(other: Any?): Boolean {
        if (other is HeartCoreDomain) {
            return hs != null && other.hs != null && hs == other.hs
        }
        return false
    }

    override fun hashCode(): Int {
        return hs?.hashCode() ?: 0
    }
}
