package online.lanvavex.app.widgets

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import online.lanvavex.app.R

/**
 * Route chooser of the car card: Google Maps, or the Yandex navigator and maps (a system chooser
 * over both). The intents live only in fields, so a dialog recreated by the system just closes.
 */
class DialogMapsChooser : DialogFragment() {

    private var googleMapsIntent: Intent? = null
    private var customChooserIntent: Intent? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The item order must match the check below: index 0 is Google Maps, index 1 the custom
        // chooser.
        val items = arrayOf(getString(R.string.maps_chooser_google), getString(R.string.maps_chooser_yandex))
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.maps_chooser_title)
            .setItems(items) { _, which ->
                val intent = if (which == 0) googleMapsIntent else customChooserIntent
                // A recreated dialog has null intents, so a tap only closes it.
                if (intent != null) {
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // Google Maps is pinned by package; without it the plain link is opened.
                        intent.setPackage(null)
                        startActivity(intent)
                    }
                }
            }
            .create()
    }

    companion object {
        /**
         * The Google intent is kept as given; the fallback below clears its package on the same
         * object.
         */
        fun getDialog(googleMapsIntent: Intent, customChooserIntent: Intent): DialogFragment =
            DialogMapsChooser().apply {
                this.googleMapsIntent = googleMapsIntent
                this.customChooserIntent = customChooserIntent
            }
    }
}
