/*
 * Shows a dialog that asks the user to confirm opening a car for inspection, with the free
 * inspection time shown in minutes. When the user's data asks for a selfie, the open button starts
 * the camera screen. A confirmed photo is uploaded for the map's selected car, and a successful
 * upload dismisses the dialog and calls the handler. Without a selfie, the open button does this
 * directly. The dialog must be created through show(), which sets the handler and repository
 * before the fragment is displayed.
 */
package online.lanvavex.app.InspectCar

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import io.reactivex.BackpressureStrategy

import online.lanvavex.app.Activities.LanvaVexDialogFragment
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.R
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.loggedClicks
import online.lanvavex.app.utils.toast

import rx_activity_result2.Result
import rx_activity_result2.RxActivityResult

class InspectCarFragment : LanvaVexDialogFragment() {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun show(fragmentManager: FragmentManager, delegate: InspectCarHandler, sessionRepository: SessionRepository = Injector.getInstance().provideSessionComponent().sessionRepository) {
            val fragment = InspectCarFragment()
            fragment.delegate = delegate
            fragment.sessionRepository = sessionRepository
            fragment.show(fragmentManager, "InspectCarFragment")
        }
    }

    interface InspectCarHandler {
        fun onAccept()
    }

    private lateinit var delegate: InspectCarHandler
    private lateinit var sessionRepository: SessionRepository
    /**
     * Resolved on first use, which happens only when a selfie is uploaded.
     */
    private val backendService: RestApi by lazy {
        Injector.getInstance().provideConfigComponent().backendService
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.inspect_car, container, false)
        KotlinUtils.clearBackground(this)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate and repository set in show() are not restored, so a dialog the system
        // recreates closes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
            return
        }

        // Assumes the session already holds user data; both reads below dereference it with !!.
        val askForSelfie = sessionRepository.userData!!.askForSelfie

        // The message format gets bold tags around the free inspection seconds divided by 60, so
        // 900 seconds shows as 15.
        requireView().findViewById<TextView>(R.id.subtitle).text = Html.fromHtml(
            String.format(
                getString(R.string.inspect_open_message),
                "<b>",
                sessionRepository.userData!!.freeInspectSeconds / 60,
                "</b>"
            )
        )
        requireView().findViewById<TextView>(R.id.inspectSelfieMessage).visibility =
            if (askForSelfie) View.VISIBLE else View.GONE
        val openTextView = requireView().findViewById<TextView>(R.id.inspectOpen)
        if (askForSelfie) {
            openTextView.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.camera_icon
                ),
                null,
                null,
                null
            )
            openTextView.setText(R.string.takeSelfie)
            // Clicks become a Flowable with DROP and are flat-mapped with concurrency 1. Taps made
            // while the camera screen is open are discarded, so only one camera request runs at a
            // time.
            openTextView.loggedClicks()
                .toFlowable(BackpressureStrategy.DROP)
                .flatMapSingle({
                    RxActivityResult.on(this)
                        .startIntent(RegistrationCameraActivity.newSelfieIntent())
                        .firstOrError()
                }, false, 1)
                .filter { it.resultCode() == Activity.RESULT_OK }
                .switchMapSingle { result ->
                    val uri = result.data().getParcelableExtra<Uri>("result")
                    // The fragment is taken from the activity result, not captured, so the code
                    // that follows works on the instance that received the result.
                    val caller = result.targetUI() as InspectCarFragment
                    val activity = caller.requireActivity() as MapActivity
                    val presenter = Injector.getInstance().provideMapComponent().mapPresenter
                    // Uses the map presenter's selected car id, which may be null. The loading
                    // indicator on the MapActivity stays on from subscribe until the upload ends.
                    backendService.sendSelfie(presenter.mapPresenterKt.selectedCar?.getId(), uri!!)
                        .doOnSubscribe { activity.showLoading(true) }
                        .doAfterTerminate { activity.showLoading(false) }
                        .map { caller to it }
                }
                .subscribe({ (caller, result) ->
                    when (result) {
                        is online.lanvavex.app.data.net.BackendServiceKt.Result.Success -> {
                            caller.onOpen()
                        }
                        is online.lanvavex.app.data.net.BackendServiceKt.Result.Error -> {
                            result.toast()
                        }
                    }
                }, { it.printStackTrace() })
        } else {
            // No selfie is needed, so a tap confirms at once.
            openTextView.setOnClickListener {
                onOpen()
            }
        }

        requireView().findViewById<TextView>(R.id.inspectCancel).setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Set in onResume, once the dialog window exists, so the dialog fills the screen width and
        // wraps its content height.
        requireDialog().window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Dismisses before notifying the handler, so the dialog is already closing when onAccept runs.
     */
    private fun onOpen() {
        dismiss()
        delegate.onAccept()
    }
}
