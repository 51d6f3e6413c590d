/*
 * Represents a call outcome as either a Success holding a nullable value or a Failure holding a
 * code, message and throwable. getValue returns the value only for Success and null otherwise.
 */
package unnamed

sealed class ApiResult<out T> {
    abstract fun describe(): String

    data class Success<out T>(
        @get:JvmName("successValue")
        val value: T?,
    ) : ApiResult<T>() {
        override fun describe(): String = "Success(value is ${if (value == null) "null" else "notNull"})"
    }

    data class Failure(
        val errorCode: Int = -1,
        val errorMessage: String? = "",
        val throwable: Throwable? = null,
    ) : ApiResult<Nothing>() {
        override fun describe(): String = toString()
    }

    fun getValue(): T? = if (this is Success<T>) value else null
}
