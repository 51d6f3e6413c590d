/*
 * Subclasses ConscryptSocketAdapter2 with a class argument; building one may throw
 * NoSuchMethodException.
 */
package unnamed

class ClassMethodBinding @Throws(NoSuchMethodException::class) constructor(paramClass: Class<*>?) :
    ConscryptSocketAdapter2(paramClass) {
    companion object
}
