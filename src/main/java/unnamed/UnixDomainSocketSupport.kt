/*
 * A SocketAddressBase subclass whose equals returns true for the same instance and false for any
 * object of another class. Its companion initializer tries once to load
 * java.net.UnixDomainSocketAddress.
 */
package unnamed

class UnixDomainSocketSupport : SocketAddressBase() {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (UnixDomainSocketSupport::class.java == other?.javaClass) {
            throw NullPointerException()
        }
        return false
    }

    override fun hashCode(): Int = throw NullPointerException()

    override fun toString(): String = throw NullPointerException()

    companion object {
        init {
            // 探测类 java.net.UnixDomainSocketAddress 是否可加载，结果不使用
            try {
                // If the class is absent, the exception is ignored.
                Class.forName("java.net.UnixDomainSocketAddress")
            } catch (e: ClassNotFoundException) {}
        }
    }
}
