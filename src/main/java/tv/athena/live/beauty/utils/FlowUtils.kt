package tv.athena.live.beauty.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Flow helpers of the beauty module. A mapped StateFlow starts from the mapped current value and
 * follows its source for as long as the given scope lives.
 */
@OptIn(ExperimentalCoroutinesApi::class)
object FlowUtils {
    fun <T, R> mapState(flow: StateFlow<T>, scope: CoroutineScope, transform: (T) -> R): StateFlow<R> =
        flow.map { transform(it) }.stateIn(scope, SharingStarted.Eagerly, transform(flow.value))

    fun <T, R> mapToStateFlow(flow: StateFlow<T>, scope: CoroutineScope, transform: (T) -> R): StateFlow<R> =
        mapState(flow, scope, transform)

    /** Like [mapState], but the result can also be written by the holder. */
    fun <T, R> mapStateFlow(flow: StateFlow<T>, scope: CoroutineScope, transform: (T) -> R): MutableStateFlow<R> {
        val result = MutableStateFlow(transform(flow.value))
        scope.launch { flow.collect { result.value = transform(it) } }
        return result
    }

    /** Follows the StateFlow that [selector] picks from the source's latest value. */
    fun <T, R> flatMapLatestState(flow: StateFlow<T>, scope: CoroutineScope, selector: (T) -> StateFlow<R>): StateFlow<R> =
        flow.flatMapLatest { selector(it) }.stateIn(scope, SharingStarted.Eagerly, selector(flow.value).value)

    /** Follows the flow that [selector] picks from the source's latest value; null picks nothing. */
    fun <T, R> mapSharedFlow(flow: Flow<T>, scope: CoroutineScope, selector: (T) -> Flow<R>?): SharedFlow<R> =
        flow.flatMapLatest { selector(it) ?: emptyFlow() }.shareIn(scope, SharingStarted.Eagerly)

    fun <T, R> transformStateFlow(flow: StateFlow<T>, scope: CoroutineScope, transform: (Flow<T>) -> Flow<R>): StateFlow<R?> =
        transform(flow).stateIn(scope, SharingStarted.Eagerly, null)
}

/**
 * Collecting helpers called in the static form.
 */
object FlowExt {
    fun <T> collectIn(flow: Flow<T>, scope: CoroutineScope, action: suspend (T) -> Unit) =
        flow.onEach(action).launchIn(scope)
}

fun <T, R> StateFlow<T>.mapState(scope: CoroutineScope, transform: (T) -> R): StateFlow<R> =
    FlowUtils.mapState(this, scope, transform)

fun <T, R> StateFlow<T>.mapStateIn(scope: CoroutineScope, transform: (T) -> R): StateFlow<R> =
    FlowUtils.mapState(this, scope, transform)

fun <T, R> StateFlow<T>.mapToState(scope: CoroutineScope, transform: (T) -> R): StateFlow<R> =
    FlowUtils.mapState(this, scope, transform)

fun <T, R> StateFlow<T>.mapToStateFlow(scope: CoroutineScope, transform: (T) -> R): StateFlow<R> =
    FlowUtils.mapState(this, scope, transform)

fun <T, R> StateFlow<T>.mapStateFlow(scope: CoroutineScope, transform: (T) -> R): StateFlow<R> =
    FlowUtils.mapState(this, scope, transform)

fun <T, R> StateFlow<T>.stateInScope(scope: CoroutineScope, transform: (T) -> R): StateFlow<R> =
    FlowUtils.mapState(this, scope, transform)

fun <T, R> StateFlow<T>.shareStateFlow(scope: CoroutineScope, transform: (T) -> R): StateFlow<R> =
    FlowUtils.mapState(this, scope, transform)

/** Maps each value through [transform], run with the value as receiver. */
fun <T, R> StateFlow<T>.mapToFlow(scope: CoroutineScope, transform: T.() -> R): StateFlow<R> =
    FlowUtils.mapState(this, scope) { it.transform() }

fun <T, R> Flow<T>.mapToSharedFlow(scope: CoroutineScope, selector: (T) -> Flow<R>?): SharedFlow<R> =
    FlowUtils.mapSharedFlow(this, scope, selector)

fun <T, R> Flow<T>.mapSharedIn(scope: CoroutineScope, transform: (T) -> R): SharedFlow<R> =
    map { transform(it) }.shareIn(scope, SharingStarted.Eagerly, 1)

/** A StateFlow of this flow's latest value, [initialValue] until it emits. */
fun <T> SharedFlow<T>.mapToStateFlow(initialValue: T): StateFlow<T> {
    val result = MutableStateFlow(replayCache.lastOrNull() ?: initialValue)
    ScopeUtils.appScope.launch { collect { result.value = it } }
    return result
}

/** Follows the StateFlow that [sourceSelector] picks; null picks [initialValue]. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T, R> StateFlow<T>.flatMapState(
    scope: CoroutineScope,
    initialValue: R,
    sourceSelector: (T) -> StateFlow<R>?
): StateFlow<R> =
    flatMapLatest { sourceSelector(it) ?: MutableStateFlow(initialValue) }
        .stateIn(scope, SharingStarted.Eagerly, initialValue)

fun <T> Flow<T>.collectInScope(scope: CoroutineScope, action: suspend (T) -> Unit) =
    FlowExt.collectIn(this, scope, action)
