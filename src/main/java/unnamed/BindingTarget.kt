/*
 * Marks the argument bundle that one preview surface binding hands to its surface callbacks.
 */
package unnamed

interface BindingTarget
