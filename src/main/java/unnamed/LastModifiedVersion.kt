/*
 * Defines a Version whose instances all compare equal to one another and print as
 * lastModified=null.
 */
package unnamed

public class LastModifiedVersion : Version {

    override fun hashCode(): Int = 0

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is LastModifiedVersion -> false
        else -> true
    }

    override fun toString(): String = "LastModifiedVersion(lastModified=null)"
}
