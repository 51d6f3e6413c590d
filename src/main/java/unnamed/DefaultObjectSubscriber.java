/*
 * BaseSubscriber fixed to Object, adding no members of its own.
 */
package unnamed;

class DefaultObjectSubscriber extends SubscriberSupport.BaseSubscriber<Object> {
}
