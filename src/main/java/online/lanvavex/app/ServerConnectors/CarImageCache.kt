/*
 * Loads server images with Glide: the instance method decodes any full address into a Bitmap and
 * hands it to a callback, while the static helper builds a car-model image address from an id and
 * binds it straight into an ImageView.
 */
package online.lanvavex.app.ServerConnectors

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import online.lanvavex.app.Constants

class CarImageCache(private val activity: Activity) {

    fun setCustomMenuIconImage(src: String, callback: CallbackDownloadImageWithBitmap) {
        // src is the full address: the caller puts the server in front of a relative path.
        Glide
            .with(activity)
            .asBitmap()
            .load(src)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Only success reaches the callback; a failed load never calls it.
                    callback.onSuccess(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    companion object {
        @JvmStatic
        fun setCarImage(imageId: String, imageView: ImageView) {
            // For id "42" the address becomes serverUrl + "/CarModel/Image/42"; the id is appended
            // as given, without encoding.
            val fullImageUrl = Constants.serverUrl + "/CarModel/Image/" + imageId
            Glide.with(imageView).load(fullImageUrl).into(imageView)
        }
    }

    interface CallbackDownloadImageWithBitmap {
        fun onSuccess(bitmap: Bitmap)
    }
}
