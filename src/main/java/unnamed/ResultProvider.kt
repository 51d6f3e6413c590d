/*
 * Supplies a ProvidedResult on demand through one method.
 */
package unnamed

interface ResultProvider {
  fun provideResult(): ProvidedResult
}
