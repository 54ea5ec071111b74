/*
 * A full-screen dialog where the user reports problems with a car by setting switches, writing a
 * comment and attaching photos, then sends the report. Each switch mirrors its state into one
 * shared CarCondition through RxBinding subscriptions, all held in compositeDisposable until
 * onDestroyView clears them. Photos come back from a camera activity into the images list, which
 * the RecyclerView adapter reads directly and whose emptiness decides whether the list is shown.
 * The send button passes the condition and the photo list to onSendButtonPressedListener and then
 * dismisses the dialog, while cancel only dismisses it.
 */
package online.lanvavex.app.tellAboutProblemDialog

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.globalLayouts
import com.jakewharton.rxbinding2.widget.checkedChanges

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import online.lanvavex.app.Activities.LanvaVexMvpAppCompatDialogFragment
import online.lanvavex.app.DataModels.CarCondition
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.R
import online.lanvavex.app.carRejection.PhotoRecyclerViewAdapter
import online.lanvavex.app.carRejection.RejectDialogComment
import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity
import online.lanvavex.app.presentation.di.Injector

import rx_activity_result2.RxActivityResult

class TellAboutProblemDialog: LanvaVexMvpAppCompatDialogFragment() {
    /**
     * The adapter's provider returns this same list object, so each change to it must be followed
     * by the matching adapter notify call.
     */
    private val images: MutableList<Uri> = ArrayList()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Filled field by field as switches change, so a field whose switch is never toggled or never
     * subscribed keeps whatever value CarCondition starts with.
     */
    private val carCondition = CarCondition()
    /**
     * Resolved on the first photo request; the !! throws if no branding info is cached by then.
     */
    private val brandingInfo: BrandingInfo by lazy { Injector.getInstance().provideConfigComponent().brandingDataRepository.getCachedBrandingInfo()!! }
    /**
     * MapActivity sets it when it shows the dialog. A dialog the system recreates keeps this
     * default, which sends through the same map presenter.
     */
    private var onSendButtonPressedListener: ((CarCondition, List<Uri>) -> Unit)? = { condition, uris ->
        Injector.getInstance().provideMapComponent().mapPresenter.sendCarPhotos(condition, ArrayList(uris))
    }

    companion object {
        /**
         * Plain factory; the dialog takes no arguments.
         */
        fun newInstance(): TellAboutProblemDialog {
            return TellAboutProblemDialog()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each resource flag hides one switch, but the smoke, dirty and documents switches are
        // still subscribed below, so hiding one only stops the user from changing its field.
        if (!requireContext().resources.getBoolean(R.bool.inspect_dialog_show_documents))
            requireView().findViewById<Switch>(R.id.rejectCarDocuments).visibility = View.GONE
        if (!requireContext().resources.getBoolean(R.bool.inspect_dialog_show_smoked))
            requireView().findViewById<Switch>(R.id.rejectCarSmoke).visibility = View.GONE
        if (!requireContext().resources.getBoolean(R.bool.inspect_dialog_show_glass))
            requireView().findViewById<Switch>(R.id.rejectCarGlass).visibility = View.GONE
        if (!requireContext().resources.getBoolean(R.bool.inspect_reject_car_dirty))
            requireView().findViewById<Switch>(R.id.rejectCarDirty).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rejectCarImages).adapter = PhotoRecyclerViewAdapter(object : PhotoRecyclerViewAdapter.PhotoProvider {
            override fun getPhotos(): List<Uri> {
                return images
            }

            // The item is removed from the list before the adapter is notified so the adapter's
            // count already matches, and updateImages hides the list when the last photo goes.
            override fun remove(position: Int) {
                images.removeAt(position)
                updateImages()
                requireView().findViewById<RecyclerView>(R.id.rejectCarImages).adapter?.notifyItemRemoved(position)
            }
        })
        requireView().findViewById<View>(R.id.rejectCarAddImage)
                .clicks()
                .subscribe { takePicture() }
                .addTo(compositeDisposable)
        requireView().findViewById<CompoundButton>(R.id.rejectCarSmoke).checkedChanges()
                .subscribe { carCondition.isSmoked = it }
                .addTo(compositeDisposable)
        requireView().findViewById<CompoundButton>(R.id.rejectCarDirty).checkedChanges()
                .subscribe { carCondition.carIsDirty = it }
                .addTo(compositeDisposable)
        requireView().findViewById<CompoundButton>(R.id.rejectCarDocuments).checkedChanges()
                .subscribe { carCondition.noDocuments = it }
                .addTo(compositeDisposable)
        requireView().findViewById<CompoundButton>(R.id.rejectCarCritical).checkedChanges()
                .subscribe { carCondition.isCritical = it }
                .addTo(compositeDisposable)
        // Tire and glass are subscribed only under this flag, so otherwise tireIsFlat and
        // brokenWindow are never written; it also shows the glass switch even if
        // inspect_dialog_show_glass hid it above.
        if (resources.getBoolean(R.bool.show_glass_tire)) {
            requireView().findViewById<Switch>(R.id.rejectCarTire).apply {
                visibility = View.VISIBLE
                checkedChanges()
                        .subscribe { carCondition.tireIsFlat = it }
                        .addTo(compositeDisposable)
            }
            requireView().findViewById<Switch>(R.id.rejectCarGlass).apply {
                visibility = View.VISIBLE
                checkedChanges()
                        .subscribe { carCondition.brokenWindow = it }
                        .addTo(compositeDisposable)
            }
        }
        requireView().findViewById<View>(R.id.rejectCarAddComment)
                .clicks()
                .subscribe {
                    // The comment editor opens prefilled with the current comment, and its
                    // delegate both stores the edited text and shows it under the switches.
                    val dialog = RejectDialogComment()
                    dialog.text = carCondition.comment
                    dialog.mDelegate = RejectDialogComment.RejectDialogCommentDelegate { text ->
                        carCondition.comment = text
                        requireView().findViewById<TextView>(R.id.rejectCarComment).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.rejectCarComment).text = text
                    }
                    dialog.show(requireFragmentManager(), "")
                }
                .addTo(compositeDisposable)

        requireView().findViewById<View>(R.id.rejectCarSendButton)
                .clicks()
                .subscribe {
                    // The live images list is handed over as is, and the dialog closes right after
                    // the listener returns.
                    onSendButtonPressedListener?.invoke(carCondition, images)
                    dismiss()
                }
                .addTo(compositeDisposable)
        requireView().findViewById<View>(R.id.buttonCancel)
                .clicks()
                .subscribe { dismiss() }
                .addTo(compositeDisposable)
        // Runs on every layout pass: the shadow shows only when the content is taller than the
        // viewport, for example a 900px child in a 600px scroll view.
        requireView().findViewById<ScrollView>(R.id.rejectCarScroll).let {scroll ->
            scroll.globalLayouts().subscribe {
                val mayHide = scroll.getChildAt(0).height > scroll.height
                requireView().findViewById<ImageView>(R.id.rejectCarShadow).visibility = if (mayHide) View.VISIBLE else View.GONE
            }.addTo(compositeDisposable)
        }
    }


    /**
     * Inflated without attaching to the container; onViewCreated binds the views afterwards.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_tell_about_problem, container, false)
    }

    private fun takePicture() {
        // The camera is asked only for the free slots; for example a limit of 5 with 3 photos
        // taken starts it with 2, and exactly 0 left returns without opening it.
        val maxPhotos = brandingInfo.settings.maxPhotosCountOnInspect
        val maxPhotosLeft = maxPhotos - images.size
        if (maxPhotosLeft == 0)
            return
        // Only RESULT_OK results reach the handler, so a cancelled camera leaves the image list
        // untouched. The subscription is kept out of compositeDisposable, so it outlives a view
        // destroyed while the camera is in front; it ends with its one result.
        RxActivityResult.on(this)
                .startIntent(RegistrationCameraActivity.newDamageIntent(maxPhotosLeft))
                .filter { result -> result.resultCode() == android.app.Activity.RESULT_OK }
                .subscribe({ result ->
                    val uris = (result.data().getParcelableExtra<Parcelable>(RegistrationCameraActivity.KEY_RESULT) as RegistrationCameraActivity.DamageResult).uris
                    // The handler works on the fragment returned by targetUI() instead of the
                    // captured instance, so the photos land in the dialog that is current when the
                    // result arrives.
                    val dialog = result.targetUI() as TellAboutProblemDialog
                    dialog.images.addAll(uris)
                    dialog.updateImages()
                    // New items sit at the end, so the insert starts at the new size minus the
                    // added count: 2 photos plus 3 new gives size 5, inserting at 2 with count 3.
                    dialog.requireView().findViewById<RecyclerView>(R.id.rejectCarImages).adapter!!.notifyItemRangeInserted(dialog.images.size - uris.size, uris.size)
                }, { throwable ->
                    throwable.printStackTrace()
                    Log.e("CAMERA", throwable.message!!)
                })
    }

    /**
     * Replaces the default listener that sends through the map presenter.
     */
    fun setOnSendButtonPressed(listener: ((CarCondition, List<Uri>) -> Unit)) {
        onSendButtonPressedListener = listener
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, where the dialog and its window exist, to stretch the dialog over the
        // whole screen.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    }

    private fun updateImages() {
        // Only toggles visibility; the caller is responsible for notifying the adapter of the
        // change itself.
        requireView().findViewById<RecyclerView>(R.id.rejectCarImages).visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onDestroyView() {
        // clear() disposes every view subscription but keeps the container usable, so a view
        // created again for this fragment can add new ones.
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
