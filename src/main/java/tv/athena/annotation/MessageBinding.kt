/*
 * The framework's message annotation: marks a method that receives a message type
 * from the Sly bus (read by reflection at run time).
 */
package tv.athena.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class MessageBinding
