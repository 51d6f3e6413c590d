/*
 * A NamedTask whose currentTimeNanos always throws NullPointerException.
 */
package unnamed

class TimeSourceStub protected constructor() : NamedTask(null, false) {
    override fun currentTimeNanos(): Long {
        throw NullPointerException()
    }
}
