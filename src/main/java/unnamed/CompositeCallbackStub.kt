/*
 * Declares an empty class that only implements MarkerType and SharedTypes.
 */
package unnamed

class CompositeCallbackStub : MarkerType, SharedTypes
