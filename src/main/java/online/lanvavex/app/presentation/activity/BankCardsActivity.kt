/*
 * Screen that lists the user's bank cards and lets them make one the default, remove one, start
 * attaching a new card, pay a debt, or add a card through Google Pay. A Moxy presenter drives it:
 * taps are forwarded to BankCardsPresenter, which calls back through the BankCardsView methods to
 * switch between the list, the empty message and the error message and to show progress. The
 * Google Pay path runs checkIsReadyToPay, then requestPayment, then onActivityResult, then
 * handlePaymentSuccess, which posts the token to the backend and may open a 3-D Secure dialog
 * whose result arrives in onAuthorizationCompleted. Several resource booleans choose between
 * alternative buttons and dialogs for the same actions.
 */
package online.lanvavex.app.presentation.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentsClient
import com.google.firebase.analytics.FirebaseAnalytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import online.lanvavex.app.Analytics
import online.lanvavex.app.ApplicationDebugLogger
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.BankCard
import online.lanvavex.app.DataModels.addbankcard.CardBody
import online.lanvavex.app.DataModels.addbankcard.CardResponse
import online.lanvavex.app.DataModels.post3ds.Post3DsBody
import online.lanvavex.app.R
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.BankCardsPresenter
import online.lanvavex.app.presentation.view.BankCardsView
import online.lanvavex.app.utils.AttachCardViewDelegate
import online.lanvavex.app.utils.PaymentsUtil
import online.lanvavex.app.utils.progress
import online.lanvavex.app.utils.toast
import online.lanvavex.app.widgets.DialogAndroidAlert
import online.lanvavex.app.widgets.RoundedProgressDialog
import online.lanvavex.app.widgets.SpaceDividerItemDecoration

import ru.cloudpayments.sdk.three_ds.ThreeDSDialogListener
import ru.cloudpayments.sdk.three_ds.ThreeDsDialogFragment

/**
 * Show user's bank cards. Allows user add or remove cards.
 */
class BankCardsActivity : BaseLanvavexMvpActivity(), BankCardsView, ThreeDSDialogListener {

    /**
     * Assigned from outside by BankCardsActivity$$PresentersBinder, so it must stay a public var.
     * The listeners below dereference it with !!, relying on that binding having happened.
     */
    @InjectPresenter
    @JvmField
    var bankCardsPresenter: BankCardsPresenter? = null

    /**
     * Resolved on first use, so the config component is only queried when a Google Pay card or a
     * 3-D Secure result is sent. The !! throws if that component has no backend service.
     */
    private val backendService: RestApi by lazy {
        Injector.getInstance().provideConfigComponent().backendService!!
    }

    /**
     * Lazy as well; it is used only to log analytics events from the click and dialog handlers.
     */
    private val analyticAggregator: AnalyticAggregator by lazy {
        Injector.getInstance().provideApplicationComponent().analyticAggregator
    }

    /**
     * Created in onCreate. View callbacks such as updateCardsList and showAttachCardView would
     * throw if they ran before that.
     */
    private lateinit var cardsRecyclerViewAdapter: BankCardRecyclerViewAdapter

    /**
     * Holds the subscription made by handlePaymentSuccess. It is created late in onCreate, which
     * is why onDestroy checks isInitialized.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Created on the first showProgress(true) and reused after that.
     */
    private var operationProgressDialog: RoundedProgressDialog? = null

    /**
     * Built in onCreate and used both for the readiness check and for loadPaymentData.
     */
    private lateinit var paymentsClient: PaymentsClient

    /**
     * Never changed in this class, so startReceiver always reports false here.
     */
    override val startReceiver = false

    /**
     * Lets onActivityResult tell the Google Pay result apart from the card-attach result.
     */
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 991

    /**
     * Fragment tag under which the 3-D Secure dialog is shown.
     */
    private val TAG_3DS = "3ds"

    /**
     * Moxy reaches this through the binder's providePresenter. The instance comes from the session
     * component instead of being constructed here.
     */
    @Suppress("unused")
    @ProvidePresenter
    fun provideBankCardsPresenter(): BankCardsPresenter {
        return Injector.getInstance()
                .provideSessionComponent()
                .bankCardsPresenter
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base class asks to abort, nothing below runs, so the adapter and
        // compositeDisposable stay uninitialized.
        if (shouldAbort()) {
            return
        }
        setContentView(R.layout.activity_bank_cards)

        // Setup toolbar
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        // The !! relies on the toolbar set just above. The title is displayed only when
        // showToolbarTitle is true.
        val actionBar = supportActionBar!!
        actionBar.setTitle(R.string.bank_cards_screen_title)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowTitleEnabled(resources.getBoolean(R.bool.showToolbarTitle))

        // Setup list of bank cards
        cardsRecyclerViewAdapter = BankCardRecyclerViewAdapter(ArrayList<BankCard>(),
                object : BankCardRecyclerViewAdapter.OnListItemInteractionListener {
                    // A card that is already the default only gets a toast. Otherwise the user
                    // confirms in a dialog before the presenter is asked to change the default and
                    // the analytics event is logged.
                    override fun onMakeDefaultClick(bankCard: BankCard) {
                        if (bankCard.mIsDefaultCard) {
                            Toast.makeText(this@BankCardsActivity, R.string.is_default_card_message, Toast.LENGTH_SHORT).show()
                        } else {
                            AlertDialog.Builder(this@BankCardsActivity)
                                    .setMessage(String.format(getString(R.string.make_card_default), bankCard.mBankCardNumber))
                                    .setPositiveButton(android.R.string.ok) { _, _ ->
                                        bankCardsPresenter!!.onMakeDefaultClick(bankCard)
                                        analyticAggregator.logEvent(
                                                FirebaseAnalytics.Event.ADD_PAYMENT_INFO,
                                                Bundle().apply {
                                                    putString("cards", "defualt")
                                                }
                                        )
                                    }
                                    .setNegativeButton(R.string.no) { _, _ -> }
                                    .show()
                        }
                    }

                    override fun onRemoveClick(bankCard: BankCard) {
                        // showCustomAlertDialog picks between the custom dialog and a standard
                        // AlertDialog. Both paths log the same events and call the same presenter
                        // method.
                        if (resources.getBoolean(R.bool.showCustomAlertDialog)) {
                            showCustomRemoveCardDialog(bankCard)
                        } else {
                            AlertDialog.Builder(this@BankCardsActivity)
                                    .setTitle(R.string.confirm_removing)
                                    .setMessage(String.format(getString(R.string.confirm_removal), bankCard.mBankCardNumber))
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.remove) { _, _ ->
                                        Analytics.event(Analytics.AnalyticsEvent.bankcards_delete_tap, "", 0)
                                        bankCardsPresenter!!.onRemoveCardClick(bankCard)
                                        analyticAggregator.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, Bundle())
                                    }
                                    .show()
                        }

                    }
                })

        // The adapter starts with an empty list; cards arrive later through updateCardsList.
        with(findViewById<View>(R.id.bankCardsList) as RecyclerView) {
            adapter = cardsRecyclerViewAdapter
        }

        // Add custom decoration for the list
        findViewById<RecyclerView>(R.id.bankCardsList).addItemDecoration(SpaceDividerItemDecoration(this,
                DividerItemDecoration.VERTICAL).apply {
            // The spacing between cards comes from a drawable; the !! throws if that resource is
            // missing.
            setDrawable(ContextCompat.getDrawable(this@BankCardsActivity, R.drawable.divider_space_small)!!)
        })

        // Setup add card button
        findViewById<TextView>(R.id.addCardButton).setOnClickListener {
            Analytics.event(Analytics.AnalyticsEvent.bankcards_add_tap, "", 0)
            bankCardsPresenter!!.onAddCardClick()
            analyticAggregator.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, Bundle())
        }
        // With mangoo set, a second addCard container triggers the same add-card action as
        // addCardButton. The view methods below show it in place of the button.
        if (resources.getBoolean(R.bool.mangoo)) {
            findViewById<LinearLayout>(R.id.addCard).setOnClickListener {
                Analytics.event(Analytics.AnalyticsEvent.bankcards_add_tap, "", 0)
                bankCardsPresenter!!.onAddCardClick()
                analyticAggregator.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, Bundle())
            }
        }
        // Hide warning icon when configured
        if (resources.getBoolean(R.bool.hideBankCardIcon)) {
            findViewById<AppCompatImageView>(R.id.warningMessageImage).visibility = View.GONE
        }

        // Setup repayment view
        findViewById<Button>(R.id.toRepayButton).setOnClickListener { bankCardsPresenter!!.onPayDebtClick() }

        // Google PAY
        compositeDisposable = CompositeDisposable()
        // The client must exist before checkIsReadyToPay, which uses it at once. The Google Pay
        // entry is made visible only by setPwgAvailable.
        paymentsClient = PaymentsUtil.createPaymentsClient(this)
        checkIsReadyToPay()
        findViewById<RelativeLayout>(R.id.gPayButton).setOnClickListener {
            bankCardsPresenter?.onGPayClick()
        }
        // useCustomGPayButton adds a second entry point to the same presenter action.
        if (resources.getBoolean((R.bool.useCustomGPayButton))) {
            findViewById<LinearLayout>(R.id.addCardGpay).setOnClickListener {
                bankCardsPresenter?.onGPayClick()
            }
        }

        // Called last, so any view callback it triggers finds the adapter and listeners already in
        // place.
        bankCardsPresenter!!.onAttach()
    }

    /**
     * Runs asynchronously, and the answer arrives in the task's completion listener. An
     * ApiException is only logged, which leaves the Google Pay entries as they were.
     */
    private fun checkIsReadyToPay() {
        val readyToPayRequest = PaymentsUtil.isReadyToPay(paymentsClient)
        readyToPayRequest.addOnCompleteListener { task ->
            try {
                val result = task.getResult(ApiException::class.java)
                // The !! throws if the task completes with a null result.
                setPwgAvailable(result!!)
            } catch (exception: ApiException) {
                Log.w("isReadyToPay failed", exception)
            }
        }
    }

    /**
     * A Google Pay entry is shown only when the device is ready and the presenter enables it; a
     * false result changes nothing. With useCustomGPayButton, the standard button is made visible
     * and then hidden again in favour of addCardGpay.
     */
    private fun setPwgAvailable(result: Boolean) {
        if (result) {
            if (bankCardsPresenter?.isGooglePayEnabled()!!) {
                findViewById<RelativeLayout>(R.id.gPayButton).visibility = View.VISIBLE

                if (resources.getBoolean(R.bool.useCustomGPayButton)) {
                    findViewById<RelativeLayout>(R.id.gPayButton).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.addCardGpay).visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * Detaches only when the activity is really finishing. A stop caused by going to the
     * background or by a configuration change keeps the presenter attached.
     */
    override fun onStop() {
        super.onStop()
        if (this.isFinishing) {
            bankCardsPresenter!!.onDetach()
        }
    }

    override fun onDestroy() {
        // The guard covers an onCreate that returned early at shouldAbort. clear disposes the
        // pending backend call, so its callback cannot reach a destroyed activity.
        if (::compositeDisposable.isInitialized) {
            compositeDisposable.clear()
        }
        super.onDestroy()
    }

    /**
     * The list is shown first so that an empty or error message that was visible is replaced.
     */
    override fun updateCardsList(bankCards: List<BankCard>) {
        showCardList()
        cardsRecyclerViewAdapter.updateCards(bankCards)
    }

    /**
     * The button is disabled until onActivityResult re-enables it, which blocks a second request
     * while the payment sheet is open. 1L goes through microsToString as the transaction amount,
     * and pgsId must be non-null or the !! throws. AutoResolveHelper delivers the outcome to
     * onActivityResult with LOAD_PAYMENT_DATA_REQUEST_CODE.
     */
    override fun requestPayment(pgsId: String?) {
        findViewById<RelativeLayout>(R.id.gPayButton).setClickable(false)


        val transaction = PaymentsUtil.createTransaction(PaymentsUtil.microsToString(1L))
        val request = PaymentsUtil.createPaymentDataRequest(transaction, pgsId!!)

        val task = paymentsClient.loadPaymentData(request)

        AutoResolveHelper.resolveTask(
                task, this, LOAD_PAYMENT_DATA_REQUEST_CODE
        )
    }

    /**
     * This method swaps addCardButton for the addCard container based on useCustomGPayButton. The
     * other view methods make the same swap based on mangoo.
     */
    @SuppressLint("RestrictedApi")
    private fun showCardList() {
        findViewById<RecyclerView>(R.id.bankCardsList).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.warningMessageContainer).visibility = View.GONE
        findViewById<TextView>(R.id.addCardButton).visibility = View.VISIBLE
        if (resources.getBoolean(R.bool.useCustomGPayButton)) {
            findViewById<TextView>(R.id.addCardButton).visibility = View.GONE
            findViewById<LinearLayout>(R.id.addCard).visibility = View.VISIBLE
        }
    }

    @SuppressLint("RestrictedApi")
    override fun showNoCardsMessage() {
        findViewById<RecyclerView>(R.id.bankCardsList).visibility = View.GONE
        findViewById<LinearLayout>(R.id.warningMessageContainer).visibility = View.VISIBLE
        findViewById<TextView>(R.id.warningMessage).setText(R.string.no_bank_cards_message)
        findViewById<AppCompatImageView>(R.id.warningMessageImage)
                .setImageResource(R.drawable.ic_credit_card)
        findViewById<TextView>(R.id.addCardButton).visibility = View.VISIBLE
        if (resources.getBoolean(R.bool.mangoo)) {
            findViewById<TextView>(R.id.addCardButton).visibility = View.GONE
            findViewById<LinearLayout>(R.id.addCard).visibility = View.VISIBLE
        }
    }

    @SuppressLint("RestrictedApi")
    override fun showLoadingCardsError() {
        findViewById<RecyclerView>(R.id.bankCardsList).visibility = View.GONE
        findViewById<LinearLayout>(R.id.warningMessageContainer).visibility = View.VISIBLE
        findViewById<TextView>(R.id.warningMessage).setText(R.string.failed_to_load_cards)
        findViewById<AppCompatImageView>(R.id.warningMessageImage)
                .setImageResource(R.drawable.ic_warning)
        findViewById<TextView>(R.id.addCardButton).visibility = View.GONE
        if (resources.getBoolean(R.bool.mangoo)) {
            findViewById<LinearLayout>(R.id.addCard).visibility = View.GONE
        }
    }

    /**
     * An empty list is shown first so the adapter's attaching indicator is visible, and then the
     * attach screen opens with the given URL. onActivityResult clears the indicator when that
     * screen reports cancellation.
     */
    override fun showAttachCardView(attachCardUrl: String) {
        if (cardsRecyclerViewAdapter.itemCount == 0) {
            showCardList()
        }

        cardsRecyclerViewAdapter.showCardAttachingProcess()
        cardsRecyclerViewAdapter.notifyDataSetChanged()

        AttachCardViewDelegate.showAttachCardScreen(this, attachCardUrl)
    }

    @SuppressLint("RestrictedApi")
    override fun showLoading(show: Boolean) {
        if (show) {
            findViewById<ProgressBar>(R.id.loadingIndicator).visibility = View.VISIBLE
            findViewById<TextView>(R.id.addCardButton).visibility = View.VISIBLE
            if (resources.getBoolean(R.bool.mangoo)) {
                findViewById<TextView>(R.id.addCardButton).visibility = View.GONE
                findViewById<LinearLayout>(R.id.addCard).visibility = View.VISIBLE
            }
        } else {
            findViewById<ProgressBar>(R.id.loadingIndicator).visibility = View.GONE
            findViewById<TextView>(R.id.addCardButton).visibility = View.GONE
            if (resources.getBoolean(R.bool.mangoo)) {
                findViewById<LinearLayout>(R.id.addCard).visibility = View.GONE
            }
        }
    }


    /**
     * Reuses one non-cancellable dialog. The isShowing check keeps repeated show calls from
     * stacking dialogs, and hiding before any show does nothing.
     */
    override fun showProgress(show: Boolean) {
        if (show) {
            Log.i("lanvavex", "Show loading")

            if (operationProgressDialog == null) {
                operationProgressDialog = RoundedProgressDialog(this)
            }

            val dialog = operationProgressDialog!!
            if (!dialog.isShowing) {
                dialog.setMessage(getString(R.string.processing_request))
                dialog.setCancelable(false)
                dialog.show()
            }
        } else {
            Log.i("lanvavex", "Hide loading")

            operationProgressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
    }

    /**
     * A null or empty message falls back to a generic retry text.
     */
    override fun showOperationFailedMessage(operationFailureMessage: String?) {
        if (operationFailureMessage == null || operationFailureMessage.isEmpty()) {
            Toast.makeText(this, R.string.please_try_again_later, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, operationFailureMessage, Toast.LENGTH_LONG).show()
        }
    }

    override fun showPayDebtView(shouldShow: Boolean) {
        findViewById<LinearLayout>(R.id.payDebtContainer).visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    override fun showDebtPaidMessage() {
        Toast.makeText(this, R.string.pay_debt_success_message, Toast.LENGTH_LONG).show()
    }

    /**
     * Null falls back to the debt-payment failure text. An empty string is passed to the toast
     * unchanged.
     */
    override fun showMessage(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, R.string.pay_debt_fail_message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Handles two independent results: the Google Pay result and the cancel result from the
     * card-attach screen.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            LOAD_PAYMENT_DATA_REQUEST_CODE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // On RESULT_OK, both the intent and the parsed PaymentData are assumed
                        // present; the !! throws otherwise.
                        val paymentData = PaymentData.getFromIntent(data!!)!!
                        handlePaymentSuccess(paymentData)
                    }

                    Activity.RESULT_CANCELED -> {
                        // The user cancelled the payment attempt
                    }

                    // The error status is only logged through handlePaymentError, and nothing is
                    // shown to the user.
                    AutoResolveHelper.RESULT_ERROR -> {
                        val status = AutoResolveHelper.getStatusFromIntent(data)!!
                        handlePaymentError(status.statusCode)
                    }
                }

                // Re-enables the Google Pay payment button.
                findViewById<RelativeLayout>(R.id.gPayButton).setClickable(true)
            }
        }

        // Only the cancel code is handled here. It removes the attaching indicator started in
        // showAttachCardView and reloads the cards.
        if (requestCode == Constants.REQUEST_ATTACH_BANK_CARD_CODE && resultCode == Constants.RESULT_ATTACH_BANK_CARD_CANCEL_CODE) {
            cardsRecyclerViewAdapter.hideCardAttachingProgress()
            bankCardsPresenter?.getCards()
        }
    }

    /**
     * Sends the Google Pay token to the backend as a card named "Google Pay", and a missing token
     * returns silently. The call runs on the io scheduler and its result is handled on the main
     * thread. On success, an absent or empty acsUrl shows the card-already-added toast; otherwise
     * the 3-D Secure dialog opens with acsUrl, MD and PaReq, and its outcome returns through the
     * ThreeDSDialogListener methods.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData) {
        val paymentToken = paymentData.paymentMethodToken?.token ?: return
        val card = CardBody("Google Pay", paymentToken)

        backendService.addBankCard(card)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    when (result) {
                        is BackendServiceKt.Result.Success -> {
                            val redirect = result.response.redirect3DS
                            val acsUrl = redirect?.let{ ir -> ir.acsUrl }

                            if (acsUrl.isNullOrEmpty()) {
                                Toast.makeText(this, R.string.card_already_added, Toast.LENGTH_SHORT).show()
                            } else {
                                // The !! assume the redirect carries MD and PaReq whenever acsUrl
                                // is set.
                                MyFragment
                                        .newInstance(acsUrl!!, redirect!!.mD!!, redirect.paReq!!)
                                        .show(fragmentManager, TAG_3DS)
                            }

                        }
                        is BackendServiceKt.Result.Error -> result.toast()
                    }
                }.addTo(compositeDisposable)
    }

    /**
     * The error is only logged, with the numeric status code in the message.
     */
    private fun handlePaymentError(errorCode: Int) {
        Log.e("loadPaymentData failed", String.format("Error code: %d", errorCode))
    }


    /**
     * Used instead of AlertDialog when showCustomAlertDialog is set. Confirming runs the same
     * analytics and presenter call as the standard dialog, and cancelling does nothing.
     */
    private fun showCustomRemoveCardDialog(bankCard: BankCard) {
        DialogAndroidAlert.getDialogAlertAndroid(
                String.format(resources.getString(R.string.confirm_removal), bankCard.mBankCardNumber),
                resources.getString(R.string.remove),
                resources.getString(R.string.cancel),
                object : DialogAndroidAlert.DelegateDialogAndroid {
                    override fun onSuccess() {
                        Analytics.event(Analytics.AnalyticsEvent.bankcards_delete_tap, "", 0)
                        bankCardsPresenter!!.onRemoveCardClick(bankCard)
                        analyticAggregator.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, Bundle())
                    }

                    override fun onCancel() {}
                },
                resources.getString(R.string.confirm_removing),
                true
        ).show(supportFragmentManager, "RemoveCardDialog")
    }


    /**
     * The error text goes only to the debug log; the user sees a generic message.
     */
    override fun onAuthorizationFailed(error: String?) {
        ApplicationDebugLogger.logLine("3DS authorization failed: $error")
        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Posts MD and PaRes from the 3-D Secure page to the backend while a progress indicator is
     * shown. Success closes this screen, and an error is shown as a toast.
     */
    override fun onAuthorizationCompleted(md: String, paRes: String) {
        backendService
                .post3Ds(Post3DsBody(md, paRes))
                .progress(this)
                .subscribe { result ->
                    Log.e("asdf", "AttachBankCardActivity.onAuthorizationCompleted $result")
                    when (result) {
                        is BackendServiceKt.Result.Success -> finish()
                        is BackendServiceKt.Result.Error -> result.toast()
                    }
                }.addTo(createDisposable)
    }

    /**
     * 3-D Secure dialog that only adjusts layout and scrolling; everything else is inherited from
     * ThreeDsDialogFragment.
     */
    class MyFragment : ThreeDsDialogFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // The !! assumes the base fragment always returns a view.
            val view = super.onCreateView(inflater, container, savedInstanceState)!!

            // Lets the dialog content be laid out around the system bars.
            view.setFitsSystemWindows(true)

            val webView = view.findViewById<WebView>(R.id.web_view_three_ds)

            webView.setOnTouchListener(object : View.OnTouchListener {

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Scroll the page down in steps after an input field is touched
                    if (webView.getHitTestResult().type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                        // The three delayed scrolls fire at 500, 1000 and 1500 ms, on the thread
                        // that handles the touch.
                        Handler().postDelayed({
                            webView.pageDown(true)
                        }, 500)

                        Handler().postDelayed({
                            webView.pageDown(true)
                        }, 1000)

                        Handler().postDelayed({
                            webView.pageDown(true)
                        }, 1500)
                    }
                    // Returning false lets the WebView still handle the touch, so the field gets
                    // focus and input.
                    return false
                }
            })

            return view
        }

        companion object {
            /**
             * Copies the argument bundle built by the library's own factory, so this subclass gets
             * the same arguments as an instance from ThreeDsDialogFragment.newInstance.
             */
            fun newInstance(acsUrl: String, md: String, paReq: String): MyFragment {
                val fragment = MyFragment()
                fragment.arguments = ThreeDsDialogFragment.newInstance(acsUrl, md, paReq).arguments
                return fragment
            }
        }
    }
}
