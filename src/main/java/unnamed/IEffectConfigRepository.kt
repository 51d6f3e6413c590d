package unnamed

/** A source of the beauty effect config: fetched from the server, seeded with local defaults, reset. */
interface IEffectConfigRepository {
    suspend fun fetchData()

    fun initLocalDefaultData()

    fun resetAllData()
}
