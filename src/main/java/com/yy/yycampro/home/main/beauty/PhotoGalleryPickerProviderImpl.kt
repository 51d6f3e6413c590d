/*
 * Opens the system document picker from the home screen for the beauty panel's gallery requests.
 * The chosen uris go to the processor set through changeProcessSelectedImages, which checks each
 * file and reports it through the request's result flow.
 */
package com.yy.yycampro.home.main.beauty

import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import com.yy.yycampro.home.main.HomeActivity
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.IPhotoGalleryPickerProvider
import unnamed.ActivityTracker

class PhotoGalleryPickerProviderImpl : IPhotoGalleryPickerProvider {

    var processSelectedImages: ((HomeActivity, List<Uri>, IPhotoGalleryPickerProvider.GalleryIntentParam) -> Unit)? = null

    override fun startGalleryIntent(param: IPhotoGalleryPickerProvider.GalleryIntentParam) {
        val activity = ActivityTracker.currentActivity as? HomeActivity ?: run {
            KLog.w("PhotoGalleryPicker", "startGalleryIntent: no home screen in front")
            return
        }
        val mimeTypes = param.filterTypes?.map {
            when (it) {
                IPhotoGalleryPickerProvider.FileType.PNG -> "image/png"
                IPhotoGalleryPickerProvider.FileType.JPEG -> "image/jpeg"
                IPhotoGalleryPickerProvider.FileType.MP4 -> "video/mp4"
            }
        }?.toTypedArray() ?: arrayOf("image/*")
        // Registered on the registry rather than the activity, so it can be made after start;
        // it is removed again once the picker answers.
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "beauty_gallery_picker", ActivityResultContracts.OpenMultipleDocuments()
        ) { uris ->
            launcher?.unregister()
            val chosen = uris.take(param.maxChosenCount)
            KLog.i("PhotoGalleryPicker", "picked ${chosen.size} of ${uris.size}")
            if (chosen.isNotEmpty()) processSelectedImages?.invoke(activity, chosen, param)
        }
        launcher.launch(mimeTypes)
    }
}

/** Routes a provider's picked files to processor. */
fun changeProcessSelectedImages(
    provider: PhotoGalleryPickerProviderImpl,
    processor: (HomeActivity, List<Uri>, IPhotoGalleryPickerProvider.GalleryIntentParam) -> Unit,
) {
    provider.processSelectedImages = processor
}
