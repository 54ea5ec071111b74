// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_registration_camera (the plugin does not exist for Kotlin 2.2): one property per view, each a findViewById of the same id.
package kotlinx.android.synthetic.main.activity_registration_camera

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.otaliastudios.cameraview.CameraView
import online.lanvavex.app.R
import online.lanvavex.app.presentation.activity.chatRegistration.OverlayView

// Used by RegistrationCameraActivity.kt on an Activity that has set the layout as its content.
val Activity.registrationCameraView: CameraView get() = findViewById<CameraView>(R.id.registrationCameraView)!!
/**
 * Unlike the plugin, which caches views and gives null for a missing one, this looks up anew and
 * throws.
 */
val Activity.registrationCameraCapture: View get() = findViewById<View>(R.id.registrationCameraCapture)!!
val Activity.registrationCameraClose: View get() = findViewById<View>(R.id.registrationCameraClose)!!
val Activity.registrationCameraCount: TextView get() = findViewById<TextView>(R.id.registrationCameraCount)!!
val Activity.registrationCameraDone: View get() = findViewById<View>(R.id.registrationCameraDone)!!
val Activity.registrationCameraFlash: ImageView get() = findViewById<ImageView>(R.id.registrationCameraFlash)!!
val Activity.registrationCameraFooterCheck: View get() = findViewById<View>(R.id.registrationCameraFooterCheck)!!
val Activity.registrationCameraOk: View get() = findViewById<View>(R.id.registrationCameraOk)!!
val Activity.registrationCameraOverlay: OverlayView get() = findViewById<OverlayView>(R.id.registrationCameraOverlay)!!
val Activity.registrationCameraPreview: ImageView get() = findViewById<ImageView>(R.id.registrationCameraPreview)!!
val Activity.registrationCameraRetake: View get() = findViewById<View>(R.id.registrationCameraRetake)!!
val Activity.registrationCameraTake: View get() = findViewById<View>(R.id.registrationCameraTake)!!
val Activity.registrationCameraTitle: TextView get() = findViewById<TextView>(R.id.registrationCameraTitle)!!
val Activity.registrationCameraToggle: View get() = findViewById<View>(R.id.registrationCameraToggle)!!
