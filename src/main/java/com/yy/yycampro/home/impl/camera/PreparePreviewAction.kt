/*
 * Prepares a preview on the adapter and writes the result code into the shared ref; a null result
 * counts as -1, and any nonzero code is stored first and then thrown.
 */
package com.yy.yycampro.home.impl.camera

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref
import unnamed.PreviewSpec

class PreparePreviewAction(
    val ref: Ref.ObjectRef<Int>,
    val adapter: LegacyThunderCameraAdapter,
    val args: PreviewSpec
) : Function0<Unit> {

    override fun invoke() {
        val int = adapter.previewPreparer(args.target, args.width, args.height, args.options) ?: -1
        ref.element = int
        if (int != 0) {
            throw LegacyThunderCameraAdapter.PreviewPreparationException(int)
        }
    }
}
