/*
 * Callback that takes a ViewHolderItem and does nothing with it.
 */
package unnamed

class ResultObserver : Function1<ViewHolderItem, Unit> {
    // 忽略收到的条目
    override fun invoke(viewHolderItem: ViewHolderItem) = Unit
}
