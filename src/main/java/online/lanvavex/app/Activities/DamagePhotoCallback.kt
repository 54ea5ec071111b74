/*
 * Reacts to the car report dialog's photo actions. After a removal it scrolls the list and updates
 * the counter and both buttons. Taking a photo is passed to takePicture with the same limits and
 * views.
 */
package online.lanvavex.app.Activities

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import kotlin.jvm.internal.Ref.BooleanRef

import online.lanvavex.app.R
import online.lanvavex.app.presentation.activity.CarReportDialogFragment

class DamagePhotoCallback internal constructor(
    private val activity: MapActivity,
    private val dialogView: View,
    private val maxPhotos: Int,
    private val minPhotos: Int,
    private val owner: MapActivityKt,
    private val inspectPhotosOneByOne: BooleanRef
) : CarReportDialogFragment.RemovePhotoCallback {
    override fun removePhoto(position: Int) {
        // Scrolls to the item before the removed one; position 0 has none, so nothing scrolls.
        if (position > 0) {
            activity.mDamagePhotosRecyclerView.scrollToPosition(position - 1)
        }
        // The count is read from the presenter's photo list, so the photo must already be gone
        // from that list.
        dialogView.findViewById<TextView>(R.id.take_photo_button).text = activity.getString(R.string.take_photo_of_damages) + " (" + activity.mapPresenter.mDamagePhotos.size + " из 3)"
        // Removal re-enables the take-photo button once below maxPhotos; this path never disables
        // it.
        if (activity.mapPresenter.mDamagePhotos.size < maxPhotos) {
            dialogView.findViewById<TextView>(R.id.take_photo_button).isEnabled = true
        }
        // Only the finish button's background changes here. For example, with minPhotos 2 and one
        // photo left, it shows the inactive drawable.
        if (activity.mapPresenter.mDamagePhotos.size >= minPhotos) {
            dialogView.findViewById<TextView>(R.id.finishRentButton).background = ContextCompat.getDrawable(owner.mapActivity, R.drawable.button_background_positive)
        } else {
            dialogView.findViewById<TextView>(R.id.finishRentButton).background = ContextCompat.getDrawable(owner.mapActivity, R.drawable.button_background_inactive)
        }
    }

    override fun takePhoto() {
        takePicture(
            activity,
            minPhotos,
            inspectPhotosOneByOne,
            maxPhotos,
            dialogView,
            owner
        )
    }
}
