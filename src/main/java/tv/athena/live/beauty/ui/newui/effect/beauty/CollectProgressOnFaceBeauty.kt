package tv.athena.live.beauty.ui.newui.effect.beauty


/**
 * The collector binds the touch actions for each item. The call suspends while the flow is collected and
 * returns at once if viewModel or its flow is null.
 */
suspend fun BeautyEffectViewPageFragment.collectProgressOnFaceBeauty() {
    this.viewModel?.curEditEffectItem?.collect(FaceBeautyProgressCollector(this))
}
