/*
 * Holds a volatile reference that is cleared only while it still points at the exact instance the
 * caller passes in.
 */
package unnamed

internal class CompareAndClearRef<T>
{
	@Volatile var value: T? = null

	/** Clears the current reference only if it is the same instance as [target]. */
	fun clearIfSame(target: T?): Boolean
	{
		synchronized(this) {
			if (value === target) {
				value = null
				return true
			}
		}
		return false
	}
}
