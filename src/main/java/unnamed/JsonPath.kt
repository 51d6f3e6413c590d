/*
 * Keeps a stack of path entries, each an object in elements paired with an int in indices, and
 * renders them into a string beginning with '$' whenever toString is called.
 */
package unnamed

/**
 * Describes the path to a JSON element as a string that is constructed on demand.
 */
@Suppress("EXPERIMENTAL_API_USAGE_ERROR")
internal class JsonPath {

	/**
	 * Index of the top entry; toPathString reads entries 0 through size inclusive, so both arrays
	 * must hold at least size + 1 slots.
	 */
	var size = 0
	lateinit var elements: Array<Any?>
	lateinit var indices: IntArray
	override fun toString(): String = toPathString()

	/**
	 * Builds the readable path string from the entries 0..[size] of [elements] and [indices].
	 * List elements are written as `[index]`, other descriptor elements as `.name`,
	 * any other object as `['value']`; [Sentinel] entries are skipped.
	 */
	public fun toPathString(): String = buildString {
		append('$')
		for (i in 0..size) {
			when (val obj = elements[i]) {
				Sentinel -> {}
				is zb4 -> {
					if (obj.kind == op4.b.a) {
						if (indices[i] != -1) {
							append('[').append(indices[i]).append(']')
						}
					} else {
						val idx = indices[i]
						if (idx >= 0) {
							append('.')
							append(obj.e(idx))
						}
					}
				}
				is String -> {
					append("['").append(obj).append("']")
				}
				else -> {
					append("['").append(obj).append("']") // Any, use toString
				}
			}
		}
	}

	object Sentinel
}
