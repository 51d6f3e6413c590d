/*
 * Thrown when the EGL context was lost (EGL_CONTEXT_LOST) during the named operation.
 */
package com.yy.yycampro.egl.core

class EglContextLostException(val operation: String) : RuntimeException("EGL context lost during $operation")
