package unnamed

/**
 * A closed set of states, each a singleton object, so a `when` over SingletonState can cover every
 * case without an else branch.
 */
sealed class SingletonState : NamedObjectBase() {
    object IdleState : SingletonState()
    object LoadingState : SingletonState()
    object ReadyState : SingletonState()
    object PlayingState : SingletonState()
    object PausedState : SingletonState()
    object StoppedState : SingletonState()
    object ErrorState : SingletonState()
    object ClosedState : SingletonState()
    object EmptyState : SingletonState()
}
