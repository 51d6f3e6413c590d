/*
 * Wraps another ExtendedSource and passes every name through StringCodec on its way in and out.
 * Names are encoded with false before each lookup, write or contains check. Values are encoded
 * with true on write and decoded on read. Names coming back from names() are decoded.
 */
package unnamed

class ReadOnlyHeaders(private val delegate: ExtendedSource) : ExtendedSource {
     /**
      * Read once at construction, so later changes to the delegate's isSealed are not reflected.
      */
     private val readOnly: Boolean = delegate.isSealed

    override val isSealed: Boolean
        get() = readOnly

    override fun getValues(key: String): List<String>? {
        val lowerCaseKey: String = StringCodec.encode(key, false)
        // Returns null when the delegate has no values for the encoded key; otherwise a new list
        // of decoded values.
        return delegate.getValues(lowerCaseKey)?.let { values ->
            ArrayList<String>().apply {
                for (value in values) {
                    add(StringCodec.decode(0, 0, 11, value))
                }
            }
        }
    }

    override fun setValues(name: String, values: Iterable<String>) {
        val lowerCaseName: String = StringCodec.encode(name, false)
        delegate.setValues(lowerCaseName, ArrayList<String>().apply {
            for (value in values) {
                add(StringCodec.encode(value, true))
            }
        })
    }

    override fun clear() {
        delegate.clear()
    }

    override fun contains(name: String): Boolean {
        val lowerCaseName: String = StringCodec.encode(name, false)
        return delegate.contains(lowerCaseName)
    }

    override fun addValue(name: String, value: String) {
        val lowerCaseName: String = StringCodec.encode(name, false)
        val enforcedValue: String = StringCodec.encode(value, true)
        delegate.addValue(lowerCaseName, enforcedValue)
    }

    /**
     * Built from the delegate through toHeaders, not through this class's decoding.
     */
    override fun entries(): Set<Map.Entry<String, List<String>>> =
        toHeaders(delegate).entries()

    override fun isEmpty(): Boolean = delegate.isEmpty()

    override fun names(): Set<String> =
        delegate.names().map { name ->
            StringCodec.decode(0, 0, 15, name)
        }.toSet()
}
