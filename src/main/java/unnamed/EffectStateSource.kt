package unnamed

/**
 * The beauty data store as the renders and the beauty test tool read it: the core data API that
 * CoreDataImpl implements.
 */
typealias EffectStateSource = StateProvider
