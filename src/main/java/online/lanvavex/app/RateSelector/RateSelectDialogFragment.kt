/*
 * Shows a full-screen dialog for choosing a rate and passes the choice to its host activity. The
 * MVP library binds RateSelectPresenter to the fragment. The presenter drives the screen through
 * showRates, enableRatesSelection, buyTicket and onRatesLoadingError. Calls must follow this
 * order: onAttach takes the listeners from the host, onCreate reads the nested flag from the
 * arguments, and onCreateView builds the lateinit views those callbacks use. A timer subscription
 * to the host's subject lives from view creation to onDestroyView. Dismissing the dialog also
 * dismisses a parent DialogFragment.
 */
package online.lanvavex.app.RateSelector

import android.annotation.TargetApi
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.renderscript.Type
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import online.lanvavex.app.Activities.LanvaVexMvpAppCompatDialogFragment
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Analytics
import online.lanvavex.app.DataModels.AvailableRates
import online.lanvavex.app.DataModels.PerMinuteRateData
import online.lanvavex.app.DataModels.RateData
import online.lanvavex.app.DataModels.RatePackData
import online.lanvavex.app.ExistingDamage.ExistingDamageChild
import online.lanvavex.app.R
import online.lanvavex.app.Constants.serverUrl
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.presentation.activity.CarReportDialogFragment
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.RateSelectPresenter
import online.lanvavex.app.presentation.presenter.RateSelectView
import online.lanvavex.app.utils.dpToPx
import online.lanvavex.app.widgets.DialogAndroidAlert

class RateSelectDialogFragment : LanvaVexMvpAppCompatDialogFragment(), RateSelectView, ExistingDamageChild {

    private lateinit var ratesAdapter: RatesAdapter
    private lateinit var listRates: ListView
    /**
     * The adapter is built over this list, and the item click handler looks up the tapped rate
     * here by list position.
     */
    private val rates = arrayListOf<RateData>()

    private lateinit var admissionActSwitch: SwitchCompat

    /**
     * Set in onAttach. It receives a rate id: the pack's id for a confirmed rate pack, an empty
     * string for a per-minute rate, and null when rates fail to load.
     */
    internal lateinit var listener: InteractionListener

    @InjectPresenter
    @JvmField
    var rateSelectPresenter: RateSelectPresenter? = null

    /**
     * The MVP library calls this to create the presenter; the !! throws if the session component
     * returns null.
     */
    @ProvidePresenter
    fun provideRateSelectPresenter(): RateSelectPresenter {
        return Injector.getInstance().provideSessionComponent().getRateSelectPresenter()!!
    }

    var delegate: RateSelectCallback? = null
    private lateinit var buyTicketListner: OnBuyTicketListener
    /**
     * True when the dialog is shown inside another dialog fragment; onCreateView then skips the
     * extra side padding.
     */
    private var nested = false

    /**
     * Holds subscriptions made in onCreateView. clear() in onDestroyView drops them but keeps the
     * container usable when the view is created again.
     */
    private val viewCreatedDisposable = CompositeDisposable()

    private val analyticAggregator by lazy {
        Injector.getInstance().provideApplicationComponent().analyticAggregator
    }

    override val title = R.string.rate_selection

    private var titleHidden = false

    /**
     * Only onCreateView reads the flag, so this must be called before the view is created.
     */
    fun hideTitle() {
        titleHidden = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was not built by newInstance, which is what supplies the
        // arguments.
        nested = arguments!!.getBoolean(KEY_NESTED)
    }

    /**
     * Blurs a bitmap in place with RenderScript's intrinsic blur. It returns the same bitmap, or
     * null below API 17 without touching it.
     */
    class RSBlurProcessor(private val rs: RenderScript) {

        @TargetApi(17)
        fun blur(bitmap: Bitmap, radius: Float, passes: Int): Bitmap? {
            if (!IS_BLUR_SUPPORTED) {
                return null
            }

            val input = Allocation.createTyped(
                rs,
                Type.Builder(rs, Element.RGBA_8888(rs)).setX(bitmap.width).setY(bitmap.height)
                    .setMipmaps(false).create()
            )
            // U8_4 means four 8-bit channels per pixel, the same layout as the RGBA_8888
            // allocation above.
            val blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            blur.setRadius(radius)
            input.copyFrom(bitmap)
            blur.setInput(input)
            // The allocation is both input and output, so the blur runs once here and then once
            // for each extra pass. For example, passes = 1 gives two blur runs, and passes <= 0
            // gives one.
            blur.forEach(input)
            if (passes > 0) {
                for (i in 0 until passes) {
                    blur.forEach(input)
                }
            }
            // Writes the result back into the caller's bitmap, then frees the native allocation
            // and script.
            input.copyTo(bitmap)
            input.destroy()
            blur.destroy()
            return bitmap
        }

        companion object {
            private val IS_BLUR_SUPPORTED = Build.VERSION.SDK_INT >= 17
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // request a window without the title
        val window = dialog.window
        // requestFeature must come before the dialog's content is set, which is why it runs here
        // and not in onCreateView.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.rate_select_dialog, container, false)

        // Only non-nested dialogs get 20dp of side padding, and only when the new_rate_dialog
        // resource is on.
        if (!nested && resources.getBoolean(R.bool.new_rate_dialog)) {
            (requireContext().dpToPx(20)).let {
                v.setPadding(it, v.paddingTop, it, v.paddingBottom)
            }
        }

        if (titleHidden) {
            v.findViewById<LinearLayout>(R.id.selectRateTitleLayout).visibility = View.GONE
            v.findViewById<View>(R.id.selectRatePadding).visibility = View.GONE
        }
        v.findViewById<TextView>(R.id.videoText).visibility =
                if (resources.getBoolean(R.bool.isVideo)) View.VISIBLE else View.GONE

        // Makes the window fill the screen and turns off the system dim. The window and the root
        // layout then share one blurred bitmap (radius 15, one extra pass) as their background.
        dialog?.window?.let { window ->
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

            val root = v.findViewById<LinearLayout>(R.id.mainDialogRate)
            val layoutParams = window.attributes
            layoutParams.dimAmount = 0.0f
            window.attributes = layoutParams
            val rs = RenderScript.create(context)
            val blur = RSBlurProcessor(rs)
            val backgroundBitmap = blur.blur(getBitmapFromView(root), 15f, 1)
            window.setBackgroundDrawable(BitmapDrawable(requireContext().resources, backgroundBitmap))

            root.background = BitmapDrawable(requireContext().resources, backgroundBitmap)
        }

        // The !! requires the presenter to be bound before the view is created.
        ratesAdapter = RatesAdapter(requireContext(), rates, rateSelectPresenter!!.getBranding())

        listRates = v.findViewById(R.id.listRates)
        listRates.adapter = ratesAdapter
        listRates.emptyView = v.findViewById(R.id.loadingListPlaceholder)

        admissionActSwitch = v.findViewById(R.id.admissionActSwitch)
        // enableRatesSelection sets isChecked in code. That also fires this listener whenever the
        // state changes, so the presenter gets onActSignChange for those changes as well.
        admissionActSwitch.setOnCheckedChangeListener { _, isChecked -> rateSelectPresenter!!.onActSignChange(isChecked) }

        val textTimer = v.findViewById<TextView>(R.id.timerInspect)
        textTimer.visibility = View.VISIBLE

        (requireActivity() as MapActivity).subject.subscribe {
            // Skips events that arrive after the view is gone but before onDestroyView clears the
            // subscription.
            if (view != null) {
                if (it.type == 0) {
                    textTimer.text = it.timer
                } else {
                    textTimer.visibility = View.GONE
                }
            }
        }.addTo(viewCreatedDisposable)

        // Without is_any_time, the cancel button becomes "finish booking". After confirmation it
        // tells the delegate and dismisses, which also closes any parent dialog.
        if (!resources.getBoolean(R.bool.is_any_time)) {
            v.findViewById<Button>(R.id.buttonCancel).apply {
                setText(R.string.finish_book)
                setOnClickListener {
                    DialogAndroidAlert.getDialogAlertAndroid(
                        getString(R.string.cancel_reservation),
                        getString(R.string.dialog_ok), getString(R.string.cancel),
                        object : DialogAndroidAlert.DelegateDialogAndroid {
                            override fun onSuccess() {
                                delegate?.onFinisBook()
                                this@RateSelectDialogFragment.dismiss()
                            }

                            override fun onCancel() {

                            }
                        },
                        null,
                        resources.getBoolean(R.bool.useColoredNegativeButton)
                    ).show(requireActivity().supportFragmentManager,
                        CANCEL_DIALOG_TAG
                    )
                }
            }
        } else {
            v.findViewById<Button>(R.id.buttonCancel).apply {
                setText(R.string.cancel)
                setOnClickListener { dismiss() }
            }
        }

        v.findViewById<TextView>(R.id.textAdmissionAct).setOnClickListener {
            // activity!! throws if the fragment is already detached when the text is tapped.
            ShowUrlService.showUrl(activity!!, serverUrl + "/profile/act")
        }

        return v
    }

    /**
     * Runs only when the dialog is cancelled, such as by back press or an outside tap. Direct
     * dismiss() calls do not reach it.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        delegate?.onCLoseRate()
    }

    /**
     * The host must pass both type checks, or attaching throws. Both listeners are then taken from
     * activity by cast.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CarReportDialogFragment.CarReportInteractionListener) {
            listener = activity as InteractionListener
        } else {
            throw RuntimeException("Parent activity must implement CarReportInteractionListener")
        }
        if (context is OnBuyTicketListener) {
            buyTicketListner = activity as OnBuyTicketListener
        } else {
            throw RuntimeException("Parent activity must implement OnBuyTicketListener")
        }
    }

    /**
     * Sets the full-screen window size again on every start, on top of the call in onCreateView.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Called by the presenter; the host handles the purchase and this dialog closes.
     */
    override fun buyTicket() {
        buyTicketListner.buyTicket()
        dismiss()
    }

    /**
     * Per-minute rates are added before rate packs, so they appear first in the list.
     */
    override fun showRates(availableRates: AvailableRates) {
        rates.clear()
        ratesAdapter._Rates.addAll(availableRates.mPerMinuteRates)
        ratesAdapter._Rates.addAll(availableRates.mRatePacks)
        ratesAdapter.notifyDataSetChanged()
    }

    override fun showBuyTicketMessage(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Disabled selection dims the list to half opacity. Taps then only show a toast asking the
     * user to sign the act.
     */
    override fun enableRatesSelection(enable: Boolean) {
        admissionActSwitch.isChecked = enable

        if (enable) {
            listRates.alpha = 1.0f
            listRates.setOnItemClickListener { _, _, position, _ ->
                val rate = rates[position]
                Analytics.event(
                    Analytics.AnalyticsEvent.ride_rate_choise,
                    rate.name,
                    0
                )
                with(rate) {
                    // Dispatch uses the runtime class. A per-minute rate is chosen at once with an
                    // empty id. A rate pack first asks for confirmation. Any other RateData
                    // subclass only logs the analytics event above.
                    if (PerMinuteRateData::class.java.isAssignableFrom(javaClass)) {
                        listener.onRateSelected("")
                        analyticAggregator?.let {
                            val data = Bundle()
                            data.putString("rate", "perMinute")
                            it.logEvent("select_content", data)
                        }
                    } else if (RatePackData::class.java.isAssignableFrom(javaClass)) {

                        val title =
                            if (resources.getBoolean(R.bool.rateStartDialogShowTitle)) getString(R.string.app_name) else null

                        DialogAndroidAlert.getDialogAlertAndroid(
                            Html.fromHtml(getString(R.string.rate_pack_buy_confirmation).replace("{ratePackName}", name)),
                            getString(R.string.yes), getString(R.string.no),
                            object : DialogAndroidAlert.DelegateDialogAndroid {
                                override fun onSuccess() {
                                    // With is_any_time the presenter buys the pack. Otherwise the
                                    // host is told the pack's id and the choice is logged.
                                    if (resources.getBoolean(R.bool.is_any_time)) {
                                        rateSelectPresenter?.buyTicket(rate.id)
                                    } else {
                                        listener.onRateSelected(rate.id)
                                        analyticAggregator?.let {
                                            val data = Bundle()
                                            data.putString("rate", "subscription")
                                            data.putString("rateId", rate.id)
                                            it.logEvent("select_content", data)
                                        }
                                    }
                                }

                                override fun onCancel() {

                                }
                            },
                            title
                        ).show(requireFragmentManager(), "CUSTOM DIALOG")
                    }
                }
            }
        } else {
            listRates.alpha = 0.5f
            listRates.setOnItemClickListener { _, _, _, _ ->
                Toast.makeText(activity, R.string.need_act_signing_message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A null id tells the host that no rate was chosen; the dialog then closes.
     */
    override fun onRatesLoadingError() {
        listener.onRateSelected(null)
        dismiss()
    }

    override fun onDestroyView() {
        // Clears subscriptions before the view is torn down so the timer handler stops touching
        // views.
        viewCreatedDisposable.clear()
        super.onDestroyView()
    }

    override fun dismiss() {
        super.dismiss()
        // Resolves to null when there is no parent fragment or it is not a DialogFragment, so only
        // a wrapping dialog is closed too.
        val parentDialog = with(parentFragment) { if (this is DialogFragment) this else null }
        parentDialog?.dismiss()
    }

    interface InteractionListener {
        fun onRateSelected(rateId: String?)
    }

    interface OnBuyTicketListener {
        fun buyTicket()
    }

    /**
     * Set from outside through delegate. onCLoseRate runs on cancel, and onFinisBook runs after
     * the user confirms finishing the booking.
     */
    interface RateSelectCallback {
        fun onCLoseRate()
        fun onFinisBook()
    }

    companion object {

        const val TAG = "RateSelectDialogFragmentTag"
        private val CANCEL_DIALOG_TAG = "cancelConfirmation"
        private const val KEY_NESTED = "nested"

        @JvmStatic
        fun newInstance(nested: Boolean) = RateSelectDialogFragment().apply {
            arguments = Bundle().apply {
                putBoolean(KEY_NESTED, nested)
            }
        }

        /**
         * Returns a new 1000x1000 bitmap filled with black at alpha 70 of 255. The result does not
         * depend on what the view contains.
         */
        private fun getBitmapFromView(view: View): Bitmap {
            val returnedBitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)
            val color = Color.argb(70, 0, 0, 0)
            returnedBitmap.eraseColor(color)
            view.layout(0, 0, 0, 0)
            return returnedBitmap
        }

    }
}
