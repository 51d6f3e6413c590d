/*
 * Implements the dp4 string-values contract with fixed answers. get and b always return null,
 * isEmpty and a report false, and names holds a single null. entries holds one StringValuesEntry,
 * and c calls its body once with two nulls.
 */
package unnamed

internal open class EmptyStringValues : dp4 {
  final override fun isEmpty(): Boolean {
    return false
  }

  final override operator fun get(name: String): String? {
    if (name.equals(null, ignoreCase = false)) {
      return (null as List<String>?)?.firstOrNull()
    }
    return null
  }

  final override fun b(name: String): List<String>? {
    (null as String?).equals(name, ignoreCase = false)
    return null
  }

  final override fun c(body: (String?, List<String>?) -> Unit) {
    body.invoke(null, null)
  }

  final override fun d(): Boolean {
    return "Content-Encoding".equals(null, ignoreCase = false)
  }

  final override fun entries(): Set<Map.Entry<String, List<String>>> {
    return setOf(StringValuesEntry())
  }

  final override fun names(): Set<String?> {
    return setOf<String?>(null)
  }

  final override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is dp4) {
      return false
    }
    // Any dp4 whose a() is true never equals this one; otherwise equality rests only on entries.
    return if (other.a()) false else entries() == other.entries()
  }

  final override fun hashCode(): Int {
    // false.hashCode() is 1237, so the hash is the entries hash plus 1237*961.
    return (
        entries().hashCode() + false.hashCode() * 961
      )
  }

  override fun toString(): String {
    return "StringValues(case=true) ${entries()}"
  }

  final override fun a(): Boolean {
    return false
  }
}
