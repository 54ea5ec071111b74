/*
 * Runs a camera flow that takes a series of photos, lets the user review each one, and returns the
 * accepted photos to the caller. The caller picks a Parameters subtype, passed as an intent extra.
 * It sets each photo's title, overlay and camera facing, the photo-count limits, and how the
 * accepted Check states become the result. onCreate keeps a list of states whose last entry is the
 * current screen, and updateState rebuilds the UI from that entry each time the list changes.
 * Captured pictures reach the current Take state through a relay, are written to a cache temp
 * file, and a PNG copy is saved to external storage and registered with MediaStore on a background
 * thread.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.jakewharton.rxrelay2.PublishRelay
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.Serializable
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.activity_registration_camera.*
import online.lanvavex.app.Activities.BaseLanvavexActivity
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R
import online.lanvavex.app.data.net.BackendServiceKt.ImageData
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.loggedClicks

class RegistrationCameraActivity : BaseLanvavexActivity() {
	companion object {
		const val KEY_RESULT = "result"
		private const val KEY_PARAMETERS = "parameters"

		/**
		 * Takes one picture per list entry, in list order, and returns a RegistrationResult.
		 */
		fun newIntent(photos: List<Parameters.Registration.Photo>) = newIntent(Parameters.Registration(photos))
		fun newDamageIntent(maxPhotoCount: Int) = newIntent(Parameters.Damage(maxPhotoCount))
		fun newFinishIntent(minPhotoCount: Int, maxPhotoCount: Int) = newIntent(Parameters.Finish(minPhotoCount, maxPhotoCount))
		fun newSelfieIntent() = newIntent(Parameters.Selfie())

		/**
		 * The Parameters object travels as a Serializable extra and is read back under the same
		 * key in onCreate.
		 */
		private fun newIntent(parameters: Parameters): Intent = Intent(LanvaVexApplication.instance, RegistrationCameraActivity::class.java)
			.putExtra(KEY_PARAMETERS, parameters)

		/**
		 * Holds the temp JPEG files whose URIs are returned; the directory is created on the first
		 * capture.
		 */
		fun getPhotoDir(context: Context): File = File(context.cacheDir, "registrationPhotos")
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_registration_camera)

		// requestEach emits one Permission result; when it is granted the screen stays open, and
		// each denied case cancels and finishes, with a toast only when no rationale can be shown.
		RxPermissions(this)
			.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
			.subscribe {
				when {
					it.granted -> Unit
					it.shouldShowRequestPermissionRationale -> {
						setResult(Activity.RESULT_CANCELED)
						finish()
					}
					else -> {
						Toast.makeText(this, "Storage permissions needed", Toast.LENGTH_SHORT).show()
						setResult(Activity.RESULT_CANCELED)
						finish()
					}
				}
			}
			.addTo(createDisposable)
		registrationCameraView.setLifecycleOwner(this)
		// Turns the listener callback into a stream, so each Take state can subscribe for just the
		// next picture.
		val relay = PublishRelay.create<PictureResult>()
		registrationCameraView.addCameraListener(object : CameraListener() {
			override fun onPictureTaken(result: PictureResult) {
				relay.accept(result)
			}
		})

		val parameters = intent.getSerializableExtra(KEY_PARAMETERS) as Parameters

		// Take and Check states alternate by position; retake pops the last Check, so every Check
		// left in the list has been accepted or is under review.
		val states: MutableList<State> = mutableListOf(State.Take(0, parameters.getPhotoData(0)))

		// Returns every Check state in the list, mapped by the current Parameters subtype.
		fun done() {
			val result = Intent()
			result.putExtra(KEY_RESULT, parameters.toResult(states.filterIsInstance<State.Check>()))
			setResult(Activity.RESULT_OK, result)
			finish()
		}
		if (parameters.showDone) {
			registrationCameraCount.visibility = View.GONE
			registrationCameraDone.apply {
				visibility = View.VISIBLE
				loggedClicks().subscribe {
					// In a Take state at position n, n photos have been accepted, e.g. with
					// minPhotoCount 2, Done works from Take(2) but shows the toast at Take(1); a
					// null minimum always allows Done.
					if (parameters.minPhotoCount?.let { states.last().position < it } == true) {
						Toast.makeText(this@RegistrationCameraActivity, getString(R.string.pleaseAddAtLeastNPhotos, parameters.minPhotoCount!!), Toast.LENGTH_SHORT).show()
					} else {
						done()
					}
				}.addTo(createDisposable)
			}
		}

		// Lazy, so the directory File is built only on the first capture.
		val photoDir = lazy { getPhotoDir(this) }

		registrationCameraClose.loggedClicks().subscribe {
			finish()
		}.addTo(createDisposable)

		// Starting from OFF, a tap moves to TORCH with the flash-on icon, and the next tap falls
		// into the else branch and returns to OFF.
		registrationCameraFlash.setImageResource(R.drawable.ic_flash_off_white_24dp)
		registrationCameraView.flash = Flash.OFF
		registrationCameraFlash.setOnClickListener {
			when (registrationCameraView.flash) {
				Flash.ON -> {
					registrationCameraFlash.setImageResource(R.drawable.ic_flash_auto_white_24dp)
					registrationCameraView.flash = Flash.AUTO
				}
				Flash.OFF -> {
					registrationCameraFlash.setImageResource(R.drawable.ic_flash_on_white_24dp)
					registrationCameraView.flash = Flash.TORCH
				}
				Flash.AUTO -> {
					registrationCameraFlash.setImageResource(R.drawable.ic_flash_off_white_24dp)
					registrationCameraView.flash = Flash.OFF
				}
				else -> {
					registrationCameraFlash.setImageResource(R.drawable.ic_flash_off_white_24dp)
					registrationCameraView.flash = Flash.OFF
				}
			}
		}

		// Holds only the current state's subscriptions; it is cleared at the start of every
		// updateState, so handlers from an earlier state cannot fire after a transition.
		val stateDisposable = CompositeDisposable().also { createDisposable += it }
		fun updateState() {
			stateDisposable.clear()
			// Pushes the new state and re-renders, which also clears the current handlers.
			fun addState(newState: State) {
				states.add(newState)
				updateState()
			}
			val state = states.last()
			when (state) {
				is State.Take -> {
					registrationCameraPreview.visibility = View.GONE
					registrationCameraTake.visibility = View.VISIBLE
					registrationCameraTitle.setText(state.photoData.title)
					registrationCameraOverlay.apply {
						when {
							state.photoData.showPassportOverlay -> {
								visibility = View.VISIBLE
								setResource(R.drawable.passport_photo_overlay)
							}
							else -> visibility = View.INVISIBLE
						}
					}
					// Facing is switched to FRONT only for selfie photos and is not reset for the
					// others.
					if (state.photoData.selfie) registrationCameraView.setFacing(Facing.FRONT)
					registrationCameraCount.setText(state.photoData.bottomText)
					// take(1) handles only the first picture taken in this state; later pictures
					// need the next Take state's subscription.
					stateDisposable += relay.take(1).subscribe {
						photoDir.value.mkdirs()
						// createTempFile picks a unique name, so retakes never overwrite earlier
						// files.
						val file = File.createTempFile("registration", ".jpg", photoDir.value)
						// The file is written asynchronously, and the move to Check happens in the
						// callback with the file's URI.
						it.toFile(file) {
							addState(State.Check(state.position, state.photoData, uri = Uri.fromFile(it!!)))
						}
						// The PNG copy runs on the io scheduler and is not tied to any disposable,
						// so it does not wait for the state change or block it.
						it.toBitmap {
							it?.also {
								Single.fromCallable {
									saveImage(it, "Photos")
								}
									.subscribeOn(Schedulers.io())
									.subscribe()
							}
						}
					}
					registrationCameraCapture.loggedClicks().subscribe {
						registrationCameraView.takePictureSnapshot()
					}.addTo(stateDisposable)
					registrationCameraToggle.loggedClicks().subscribe {
						registrationCameraView.toggleFacing()
					}.addTo(stateDisposable)
					registrationCameraFooterCheck.visibility = View.GONE
				}
				is State.Check -> {
					registrationCameraPreview.apply {
						visibility = View.VISIBLE
						Glide.with(this@RegistrationCameraActivity).load(state.uri).into(this)
					}
					registrationCameraTake.visibility = View.GONE
					registrationCameraFooterCheck.visibility = View.VISIBLE
					registrationCameraRetake.loggedClicks().subscribe {
						// Drops the current Check, so the Take state at the same position shows
						// again; the rejected file stays in the cache directory.
						states.removeAt(states.size - 1)
						updateState()
					}.addTo(stateDisposable)
					registrationCameraOk.loggedClicks().subscribe {
						// Pressing OK at the last allowed index finishes, e.g. a selfie with max 1
						// finishes at position 0. Otherwise a Take state for the next position is
						// pushed, and Damage and Finish show a toast that more photos may be
						// taken.
						if (parameters.maxPhotoCount?.let { state.position == it - 1 } == true) {
							done()
						} else {
							parameters.maxPhotoCount?.takeIf { parameters.showDone }?.let {
								Toast.makeText(this@RegistrationCameraActivity, R.string.youCanTakeMorePhotos, Toast.LENGTH_SHORT).show()
							}
							addState(State.Take(state.position + 1, parameters.getPhotoData(state.position + 1)))
						}
					}.addTo(stateDisposable)
				}
			}
		}
		updateState()
	}

	/**
	 * position is the zero-based photo index, and photoData is that position's display settings.
	 */
	sealed class State {
		abstract val photoData: PhotoData
		abstract val position: Int

		class Take(override val position: Int, override val photoData: PhotoData) : State()

		class Check(override val position: Int, override val photoData: PhotoData, val uri: Uri) : State()
	}

	/**
	 * Serializable, so it can be passed as an intent extra; getPhotoData is called once per
	 * position as each Take state is created.
	 */
	sealed class Parameters : Serializable {
		abstract fun getPhotoData(position: Int): PhotoData
		abstract val minPhotoCount: Int?
		abstract val maxPhotoCount: Int?
		abstract val showDone: Boolean
		abstract fun toResult(states: List<State.Check>): Parcelable

		/**
		 * Sets no minimum, so Done is always accepted, and the title shows a counter, e.g.
		 * position 0 with max 5 gives "(1/5)".
		 */
		class Damage(override val maxPhotoCount: Int) : Parameters() {
			private val titleText by lazy { LanvaVexApplication.instance.getString(R.string.pleaseTakePhoto) }

			override fun getPhotoData(position: Int) = object : PhotoData {
				override val showPassportOverlay: Boolean = false
				override val title: String = "$titleText (${position + 1}/${maxPhotoCount})"
				override val selfie: Boolean = false
				override val bottomText: String = ""
			}

			override fun toResult(states: List<State.Check>) = DamageResult(
				uris = states.map { it.uri })

			override val showDone: Boolean
				get() = true
			override val minPhotoCount: Int?
				get() = null
		}

		/**
		 * Returns the same DamageResult type as Damage, but Done is refused until minPhotoCount
		 * photos are accepted.
		 */
		class Finish(override val minPhotoCount: Int, override val maxPhotoCount: Int) : Parameters() {
			private val titleText by lazy { LanvaVexApplication.instance.getString(R.string.pleaseTakePhoto) }

			override fun getPhotoData(position: Int) = object : PhotoData {
				override val showPassportOverlay: Boolean = false
				override val title: String = titleText
				override val selfie: Boolean = false
				override val bottomText: String = ""
			}

			override fun toResult(states: List<State.Check>) = DamageResult(
				uris = states.map { it.uri })

			override val showDone: Boolean
				get() = true
		}

		/**
		 * Both limits equal photos.size, and Done is hidden, so the flow ends only when the last
		 * photo is accepted.
		 */
		class Registration(val photos: List<Photo>) : Parameters() {

			class Photo(val title: String, val data: String, val opt: String?) : Serializable

			override val maxPhotoCount: Int
				get() = photos.size
			override val minPhotoCount: Int
				get() = photos.size
			override val showDone: Boolean
				get() = false

			override fun getPhotoData(position: Int): PhotoData {
				val photo = photos[position]
				return object : PhotoData {
					/**
					 * The opt value selects the document overlay, and "selfie" switches the camera
					 * to the front.
					 */
					override val showPassportOverlay = photo.opt == "passport" || photo.opt == "driversLicense"

					override val title = photo.title

					override val selfie = photo.opt == "selfie"

					override val bottomText = "${position + 1}/${photos.size}"
				}
			}

			/**
			 * Maps each Check's position back to its Photo, so the accepted file is paired with
			 * that photo's data string as partName.
			 */
			override fun toResult(states: List<State.Check>) = RegistrationResult(
				imageDatas = states.map { ImageData(partName = photos[it.position].data, uri = it.uri) })
		}

		/**
		 * Both limits are 1, so accepting the first photo finishes the flow.
		 */
		class Selfie : Parameters() {
			override val minPhotoCount: Int
				get() = 1
			override val maxPhotoCount: Int
				get() = 1
			override val showDone: Boolean
				get() = false

			private class SelfieException(message: String) : Exception(message)

			override fun getPhotoData(position: Int) = object : PhotoData {
				override val showPassportOverlay: Boolean = false
				override val title: String = ""
				override val selfie: Boolean = true
				override val bottomText: String = ""
			}

			/**
			 * Returns the Uri itself, which is Parcelable, instead of a wrapper result class.
			 */
			override fun toResult(states: List<State.Check>): Uri {
				// A count other than one is logged, and first() throws if the list is empty.
				if (states.size != 1) KotlinUtils.logException(SelfieException(states.size.toString()))
				return states.first().uri
			}
		}
	}

	/**
	 * Display settings for one position, built for each Take state by Parameters.getPhotoData.
	 */
	interface PhotoData {
		val showPassportOverlay: Boolean
		val title: String
		val selfie: Boolean
		val bottomText: String
	}

	@Parcelize
	data class RegistrationResult(val imageDatas: List<ImageData>) : Parcelable

	@Parcelize
	data class DamageResult(val uris: List<Uri>) : Parcelable

	/**
	 * The file name is a millisecond timestamp under the app's external files folder. A MediaStore
	 * row pointing at that path is then inserted, and any failure is logged rather than thrown.
	 */
	private fun saveImage(finalBitmap: Bitmap, folderName: String) {
		try {
			val root = "${getExternalFilesDir(null)}/$folderName"
			val myDir = File(root)
			if (!myDir.exists()) {
				myDir.mkdirs()
			}
			val fname = "${System.currentTimeMillis()}.png"
			val file = File(myDir, fname)
			saveImageToStream(finalBitmap, FileOutputStream(file))
			if (file.absolutePath != null) {
				val values = contentValues()
				values.put(MediaStore.Images.Media.DATA, file.absolutePath)
				contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
			}
		} catch (e: Exception) {
			KotlinUtils.logException(e)
			e.printStackTrace()
		}
	}

	private fun contentValues(): ContentValues {
		val values = ContentValues()
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
		// DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds.
		values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
		return values
	}

	/**
	 * Does nothing for a null stream; PNG is lossless, so the quality value 100 does not change
	 * the output.
	 */
	private fun saveImageToStream(bitmap: Bitmap, outputStream: OutputStream?) {
		if (outputStream != null) {
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
				outputStream.close()
			} catch (e: Exception) {
				KotlinUtils.logException(e)
				e.printStackTrace()
			}
		}
	}
}
