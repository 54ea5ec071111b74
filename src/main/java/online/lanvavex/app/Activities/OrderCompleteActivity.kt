/*
 * The activity takes the RentReport from its intent, and the presenter, attached on the first
 * start of each activity instance, fills the screen through the view methods: the summary, the
 * branding with its promo text, and the promo code dialog. setupBrandingData stores the currency
 * before it redraws the summary, so amounts always get the branding's currency symbol. The close
 * button and back both go to the presenter instead of finishing directly, while close() and the
 * rate dialog's onComplete both end the activity. The order-complete component that supplies the
 * presenter is released only when the activity is finishing.
 */
package online.lanvavex.app.Activities

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter

import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.RentReport
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.PromoCodeDialogFragment
import online.lanvavex.app.R
import online.lanvavex.app.presentation.activity.BaseLanvavexMvpActivity
import online.lanvavex.app.presentation.activity.RateAppDialog
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.OrderCompletePresenter
import online.lanvavex.app.presentation.view.OrderCompleteView
import online.lanvavex.app.utils.share

/**
 * Summary of a finished rent: drive and park minutes, trip cost and amount to pay from the
 * RentReport passed in the intent, the user's promo code, and on close the rate-app prompt when
 * it is due.
 */
class OrderCompleteActivity : BaseLanvavexMvpActivity(), OrderCompleteView, RateAppDialog.RateAppInteractionListener {

    companion object {
        private const val KEY_RENT_REPORT = "rentReport"
        private const val TAG_PROMO_CODE = "promoCode"

        /**
         * The report may be null; showOrderSummary then leaves the summary views as the layout has
         * them.
         */
        fun newIntent(context: Context, rentReport: RentReport?): Intent =
            Intent(context, OrderCompleteActivity::class.java).putExtra(KEY_RENT_REPORT, rentReport)

        /**
         * The invitation text for the branding's bonuses, in percent form when the friend bonus is
         * a share of the friend's trips.
         */
        fun getPromoCodeText(brandingInfo: BrandingInfo): CharSequence {
            val bonuses = brandingInfo.bonuses
            val context = LanvaVexApplication.instance
            // The percent form passes three values (signup bonus, percent of the friend's trips,
            // maximum), while the plain form passes two (signup bonus and a fixed friend bonus).
            return if (bonuses.usePercentsForFriendsBonus) {
                context.getString(R.string.promo_instruction_text_percent, bonuses.signupBonus, bonuses.percentForFriendsBonus, bonuses.maxFriendsBonus)
            } else {
                context.getString(R.string.promo_instruction_text, bonuses.signupBonus, bonuses.friendsBonus)
            }
        }

        /**
         * Opens the system share sheet with the promo code, the invitation link and the bonus the
         * friend gets.
         */
        fun showShareDialog(activity: Activity, message: String?, promoUrl: String, bonus: Int) {
            // A null message becomes an empty string, so the shared text never contains "null".
            activity.share(activity.getString(R.string.share_promo_text, bonus, message ?: "", promoUrl))
        }
    }

    @InjectPresenter
    lateinit var orderCompletePresenter: OrderCompletePresenter

    @ProvidePresenter
    fun provideOrderCompletePresenter(): OrderCompletePresenter =
        Injector.getInstance().provideOrderCompleteComponent().getOrderCompletePresenter()

    private var rentReport: RentReport? = null
    private var currency = ""
    private var promoCode: String? = null
    /**
     * A plain field that is not saved in the bundle, so a recreated activity starts at false and
     * attaches again, while later onStart calls of the same instance do not repeat onAttach.
     */
    private var attached = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base activity asks to abort, no layout or listeners are set up.
        if (shouldAbort()) return

        setContentView(R.layout.activity_order_complete)
        @Suppress("DEPRECATION")
        rentReport = intent.getParcelableExtra(KEY_RENT_REPORT)
        findViewById<View>(R.id.orderCompleteClose).setOnClickListener {
            orderCompletePresenter.onCloseReportClick()
        }
    }

    override fun onStart() {
        super.onStart()
        // The presenter pushes the summary, promo code and branding once the view is attached.
        if (!attached) {
            attached = true
            orderCompletePresenter.onAttach()
        }
    }

    override fun onBackPressed() {
        orderCompletePresenter.onCloseReportClick()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A recreation that is not finishing, such as a rotation, keeps the component.
        if (isFinishing) Injector.getInstance().destroyOrderCompleteComponent()
    }

    override fun showOrderSummary() {
        // Without a report nothing is written, and a later call from setupBrandingData does
        // nothing either.
        val report = rentReport ?: return
        findViewById<TextView>(R.id.orderCompleteDrive).text = getString(R.string.order_complete_drive, report.driveMinutes)
        findViewById<TextView>(R.id.orderCompletePark).text = getString(R.string.order_complete_park, report.parkMinutes)
        findViewById<TextView>(R.id.orderCompleteTotal).text = getString(R.string.order_complete_total, formatKops(report.totalInKops))
        findViewById<TextView>(R.id.orderCompleteToPay).text = getString(R.string.order_complete_to_pay, formatKops(report.totalToPay))
    }

    override fun setupBrandingData(brandingInfo: BrandingInfo) {
        // The currency has to be set before showOrderSummary, because formatKops reads it.
        currency = brandingInfo.getCurrency()
        showOrderSummary()
        findViewById<TextView>(R.id.orderCompletePromo).text = getPromoCodeText(brandingInfo)
    }

    override fun showPromoCode(promoCode: String?) {
        this.promoCode = promoCode
        // A null or empty code is still stored, but no promo line or dialog is shown.
        if (promoCode.isNullOrEmpty()) return
        findViewById<TextView>(R.id.orderCompletePromo).visibility = View.VISIBLE
        // The tag lookup stops a second dialog when one is already in the fragment manager, for
        // instance after it was restored on recreation.
        if (supportFragmentManager.findFragmentByTag(TAG_PROMO_CODE) == null) {
            PromoCodeDialogFragment.newInstance(promoCode).show(supportFragmentManager, TAG_PROMO_CODE)
        }
    }

    override fun showRateAppDialog() {
        RateAppDialog.newInstance().show(supportFragmentManager, RateAppDialog.TAG)
    }

    override fun close() {
        finish()
    }

    override fun onComplete() {
        finish()
    }

    /**
     * Puts the invitation (promo code and link) on the clipboard.
     */
    fun copyPromoCode() {
        // Without user data nothing is copied and no toast appears.
        val user = orderCompletePresenter.getUserData() ?: return
        // A missing branding or bonuses object puts a bonus of 0 into the text.
        val bonus = orderCompletePresenter.getBranding()?.bonuses?.signupBonus ?: 0
        val text = getString(R.string.share_promo_text, bonus, user.promoCode, Constants.getPromoUrl(resources))
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text))
        Toast.makeText(this, R.string.promo_link_copied, Toast.LENGTH_SHORT).show()
    }

    // Amounts come in kopecks: 12345 is shown as "123.45" plus the currency symbol.
    private fun formatKops(kops: Int): String = String.format("%.2f %s", kops / 100.0, currency).trim()
}
