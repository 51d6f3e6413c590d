/*
 * Declares an empty, instantiable Util class with no members or behaviour.
 */
package tv.athena.feedback.hide.common

class Util
