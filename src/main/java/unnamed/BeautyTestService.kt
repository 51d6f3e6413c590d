package unnamed

/**
 * The beauty test tool that renders an effect package by id on its own render and clears all such
 * renders; the session injects into it as into BeautyService.
 */
interface BeautyTestService : BeautyService {
    /** Returns the id that identifies the started render. */
    fun startBeautyTestByMultiRender(ovoId: Int, name: String, renderIndex: Int): String

    fun clearAllRender()

    /** Holds (or resumes) the beauty, effect, gesture and sticker components' renders. */
    fun holdOnComponentRender(holdOn: Boolean)

    /** Holds (or resumes) the effect component's render only. */
    fun holdOnEmojiRender(holdOn: Boolean)
}

typealias BeautyEngineInjector = BeautyTestService
typealias BeautyTestServiceV2 = BeautyTestService
