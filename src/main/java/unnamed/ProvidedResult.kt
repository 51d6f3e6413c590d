/*
 * What a ResultProvider provides: a parent adapter, or none (NullCapabilityStub).
 */
package unnamed

typealias ProvidedResult = ParentAdapter?
