/*
 * Ties the view model's slide update loop to preview state: it starts when preview starts and
 * stops when preview stops.
 */
package com.yy.yycampro.home.main.ui.bottom

import kotlinx.coroutines.launch

import unnamed.CoroutineScopes
import unnamed.PreviewStateCallback

class PreviewControlListener(
    val viewModel: CameraProSetViewModel
) : PreviewStateCallback() {

    override fun onStartPreview() {
        CoroutineScopes.defaultScope.launch {
            viewModel.previewChannel.send(Unit)
        }
        viewModel.startSlideUpdateLoop()
    }

    override fun onStopPreview() {
        viewModel.stopSlideUpdateLoop()
    }
}
