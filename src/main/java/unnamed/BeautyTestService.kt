package unnamed

/**
 * The beauty test tool that renders an effect package by id on its own render and clears all such
 * renders; the session injects into it as into BeautyService.
 */
interface BeautyTestService : BeautyService {
    /** Returns the id that identifies the started render. */
    fun startBeautyTestByMultiRender(ovoId: Int, name: String, renderIndex: Int): String

    fun clearAllRender()
}

typealias BeautyEngineInjector = BeautyTestService
typealias BeautyTestServiceV2 = BeautyTestService
