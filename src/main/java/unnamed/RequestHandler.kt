/*
 * Declares one handler hook with a default NoOp implementation that always returns null.
 */
package unnamed

fun interface RequestHandler {

    fun handle(u: ConnectionRoute?, t: okhttp3.t): okhttp3.o?

    companion object {
        @JvmField
        val DEFAULT: RequestHandler = Handlers.NoOp()
    }

    class Handlers {

        class NoOp : RequestHandler {

            override fun handle(u: ConnectionRoute?, t: okhttp3.t): okhttp3.o? = null

        }

    }

}
