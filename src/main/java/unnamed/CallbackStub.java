/*
 * An empty CallbackHost.Callback implementation with no members of its own.
 */
package unnamed;

final class CallbackStub implements CallbackHost.Callback {
}
