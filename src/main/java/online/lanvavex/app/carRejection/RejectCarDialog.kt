/*
 * Lets the user flag problems with a car (smoke, dirt, missing documents, critical damage and,
 * when enabled, a flat tire or broken glass), add a comment and attach photos, then passes them to
 * the host activity. Each checkbox writes straight into one shared CarCondition, and photos go
 * into a Uri list that the recycler adapter reads directly. Both are handed to the listener by
 * save() or by the operator button. onAttach must run first, because it sets the lateinit listener
 * and throws unless the host implements both listener interfaces.
 */
package online.lanvavex.app.carRejection

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.globalLayouts
import com.jakewharton.rxbinding2.widget.checkedChanges

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.dialog_reject_car.*

import online.lanvavex.app.Activities.LanvaVexMvpAppCompatDialogFragment
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.DataModels.CarCondition
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.ExistingDamage.ExistingDamageChild
import online.lanvavex.app.R
import online.lanvavex.app.presentation.activity.CarReportDialogFragment
import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity
import online.lanvavex.app.presentation.di.Injector

import rx_activity_result2.RxActivityResult

class RejectCarDialog : LanvaVexMvpAppCompatDialogFragment(), RejectCarView, ExistingDamageChild {

    companion object {
        fun newInstance(): RejectCarDialog {
            return RejectCarDialog()
        }
    }

    override val title: Int
        get() = R.string.do_you_want_to_tell_us_more

    /**
     * One mutable instance shared by every checkbox subscription and the comment dialog. It
     * belongs to the fragment rather than the view, so its values outlive a recreated view.
     */
    private val carCondition = CarCondition()
    private lateinit var mListenerReject: CarReportDialogFragment.CarReportInteractionListener
    private val viewCreatedDisposable = CompositeDisposable()
    /**
     * The adapter reads this list itself, so each change here must be followed by updateImages and
     * a matching notify call, or the recycler shows stale rows.
     */
    private val images = mutableListOf<Uri>()
    private var startRentListener: OnStartRentListener? = null
    /**
     * Resolved on first use, which happens in takePicture. The !! throws if no branding info has
     * been cached yet.
     */
    private val brandingInfo: BrandingInfo by lazy {
        Injector.getInstance().provideConfigComponent().brandingDataRepository.getCachedBrandingInfo()!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resource flags hide whole rows. Hidden checkboxes are still subscribed below, but the
        // user cannot toggle them.
        if (!requireContext().resources.getBoolean(R.bool.inspect_dialog_show_documents)) {
            rejectCarDocuments.visibility = View.GONE
            rejectCarOperator.visibility = View.GONE
        }
        if (!requireContext().resources.getBoolean(R.bool.inspect_dialog_show_smoked)) {
            rejectCarSmoke.visibility = View.GONE
        }

        rejectCarAddImage.clicks()
            .subscribe { takePicture() }
            .addTo(viewCreatedDisposable)

        // The provider returns the live list, so the adapter sees changes without being handed a
        // copy.
        rejectCarImages.adapter = PhotoRecyclerViewAdapter(object : PhotoRecyclerViewAdapter.PhotoProvider {
            override fun getPhotos(): List<Uri> {
                return images
            }

            override fun remove(position: Int) {
                // Removes the item before notifying, so the adapter's count already matches when
                // notifyItemRemoved runs. updateImages hides the recycler once the last photo is
                // gone.
                images.removeAt(position)
                updateImages()
                rejectCarImages.adapter!!.notifyItemRemoved(position)
            }
        })

        rejectCarSmoke.checkedChanges()
            .subscribe { carCondition.isSmoked = it }
            .addTo(viewCreatedDisposable)

        rejectCarDirty.checkedChanges()
            .subscribe { carCondition.carIsDirty = it }
            .addTo(viewCreatedDisposable)

        rejectCarDocuments.checkedChanges()
            .subscribe { carCondition.noDocuments = it }
            .addTo(viewCreatedDisposable)

        rejectCarCritical.checkedChanges()
            .subscribe { carCondition.isCritical = it }
            .addTo(viewCreatedDisposable)

        // Without this flag the tire and glass fields get no subscription and keep whatever values
        // CarCondition started with.
        if (resources.getBoolean(R.bool.show_glass_tire)) {
            rejectCarTire.visibility = View.VISIBLE
            rejectCarTire.checkedChanges()
                .subscribe { carCondition.tireIsFlat = it }
                .addTo(viewCreatedDisposable)

            rejectCarGlass.visibility = View.VISIBLE
            rejectCarGlass.checkedChanges()
                .subscribe { carCondition.brokenWindow = it }
                .addTo(viewCreatedDisposable)
        }


        rejectCarAddComment.clicks()
            .subscribe {
                // The comment dialog opens prefilled with the current comment. Its delegate writes
                // the edited text back and shows it in the label.
                val dialog = RejectDialogComment()
                dialog.text = carCondition.comment
                dialog.mDelegate = RejectDialogComment.RejectDialogCommentDelegate { text ->
                    carCondition.comment = text
                    rejectCarComment.visibility = View.VISIBLE
                    rejectCarComment.text = text
                }
                dialog.show(requireFragmentManager(), "")
            }
            .addTo(viewCreatedDisposable)

        if (resources.getBoolean(R.bool.is_any_time)) {
            rejectCarOperator.text = resources.getString(R.string.start_rent_in_reject_dialog)
        }

        rejectCarOperator.clicks()
            .subscribe {
                // In any-time mode, the problems are sent to the listener before startRent is
                // called, so the host has them when the rental begins. Otherwise the button offers
                // to dial the company's support number.
                if (resources.getBoolean(R.bool.is_any_time)) {
                    mListenerReject.setCarProblems(carCondition, images)
                    startRentListener?.startRent()
                    dismiss()
                } else {
                    AlertDialog.Builder(requireContext())
                            .setTitle(R.string.support_dialog)
                            .setMessage(R.string.support_dialog_text)
                            .setNegativeButton(R.string.no) { dialog, which -> }
                            .setPositiveButton(R.string.yes) { dialog, which ->
                                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${(requireActivity() as MapActivity).mBrandingInfo?.company?.phoneNumber}")))
                            }
                            .show()
                }
            }
            .addTo(viewCreatedDisposable)

        // Show the shadow only when the content is taller than the scroll view
        rejectCarScroll.globalLayouts()
            .subscribe {
                // Compares the scroll view's only child with the scroll view itself on every
                // layout pass. For example, content 900 px tall in a 600 px view shows the shadow.
                rejectCarShadow.visibility = if (rejectCarScroll.getChildAt(0).height > rejectCarScroll.height) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            .addTo(viewCreatedDisposable)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reject_car, container, false)
    }

    private fun updateImages() {
        rejectCarImages.visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
    }

    fun save() {
        mListenerReject.setCarProblems(carCondition, images)
    }

    @SuppressLint("CheckResult")
    private fun takePicture() {
        // Worked example: with a maximum of 5 and 3 images already attached, photosLeft is 2, and
        // the camera is told to allow at most 2. At 0 no camera is opened.
        val photosLeft = brandingInfo.settings.maxPhotosCountOnInspect - images.size
        if (photosLeft == 0) return
        RxActivityResult.on(this)
            .startIntent(RegistrationCameraActivity.newDamageIntent(photosLeft))
            .filter { it.resultCode() == Activity.RESULT_OK }
            .subscribe {
                val result = it.data().getParcelableExtra<Parcelable>("result")!! as RegistrationCameraActivity.DamageResult
                // Uses targetUI instead of this, because the result may arrive after the fragment
                // has been recreated. The images must be added to the live instance.
                val dialog = it.targetUI() as RejectCarDialog
                dialog.images.addAll(result.uris)
                dialog.updateImages()
                // The range starts where the new uris begin. With 3 old images and 2 new ones,
                // size is 5, so items 3 and 4 are reported as inserted.
                dialog.rejectCarImages.adapter!!.notifyItemRangeInserted(dialog.images.size - result.uris.size, result.uris.size)
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The interface check is made on context, but the cast is applied to activity.
        if (context is CarReportDialogFragment.CarReportInteractionListener) {
            mListenerReject = activity as CarReportDialogFragment.CarReportInteractionListener
        } else {
            throw RuntimeException("Parent activity must implement CarReportInteractionListener")
        }
        if (context is OnStartRentListener) {
            startRentListener = activity as OnStartRentListener
        } else {
            throw RuntimeException("Parent activity must implement OnStartRentListener")
        }
    }

    override fun onDestroyView() {
        // clear() rather than dispose() keeps the container usable, so a recreated view can add
        // new subscriptions to it.
        viewCreatedDisposable.clear()
        // Dropped with the view. The operator click therefore calls it only while the view exists.
        startRentListener = null
        super.onDestroyView()
    }

    interface OnStartRentListener {
        fun startRent()
    }

}
