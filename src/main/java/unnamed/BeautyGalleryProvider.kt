/*
 * Opens the image picker through the current HomeActivity for the beauty SDK. The picked result,
 * the activity and the request parameters are then handed to BeautyManager.processSelectedImages.
 */
package unnamed

import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.beauty.BeautyManager
import tv.athena.live.beauty.core.api.IPhotoGalleryPickerProvider

class BeautyGalleryProvider(val beautyManager: BeautyManager) : IPhotoGalleryPickerProvider {

    override fun startGalleryIntent(param: IPhotoGalleryPickerProvider.GalleryIntentParam) {
        // 仅当当前Activity为HomeActivity时才打开相册
        (ActivityTracker.current as? HomeActivity)?.let { activity ->
            activity.pickImage(9) {
                beautyManager.processSelectedImages(activity, it, param)
            }
        }
    }
}
