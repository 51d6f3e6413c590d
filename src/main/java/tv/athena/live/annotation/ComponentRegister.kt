package tv.athena.live.annotation

/**
 * Marks a class as a live component that a component manager may create.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ComponentRegister
