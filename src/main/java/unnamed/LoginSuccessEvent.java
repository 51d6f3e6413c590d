/*
 * Posted on the EventBus when the host reports a successful login to the privacy SDK.
 */
package unnamed;

public class LoginSuccessEvent {
}
