/*
 * The framework's service annotation: names the interface a class implements for
 * the Axis service lookup (the lookup itself goes through the <interface>$$AxisBinder classes).
 */
package tv.athena.annotation

import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ServiceRegister(val serviceInterface: KClass<*>)
