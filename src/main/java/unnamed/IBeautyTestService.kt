package unnamed

/** The beauty test tool service the beauty manager looks up (its BeautyTestServiceV2). */
typealias IBeautyTestService = BeautyTestService
