/*
 * Empty interface annotated with EverythingIsNonNull; it declares no members.
 */
package unnamed;

import okhttp3.internal.annotations.EverythingIsNonNull;

@EverythingIsNonNull
interface NonNullAnnotated {
}
