/*
 * The ktor type description of a request or response body of the given class.
 */
package unnamed

import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfoImpl
import kotlin.reflect.KClass
import kotlin.reflect.KType

@Suppress("FunctionName")
fun BodyTypeInfo(type: KClass<*>, kotlinType: KType?): TypeInfo = typeInfoImpl(type.java, type, kotlinType)
