/*
 * Drives the bank-cards screen by turning interactor and use-case callbacks into commands on the
 * Moxy view state. Each action first shows a loading or progress indicator, then calls the card
 * interactor or the debt use case with an anonymous callback. Attach, make-default and remove do
 * not edit the list locally: after success they fetch the whole card list again from the
 * interactor. An empty list is shown as a no-cards message, and a logged-out result from attach,
 * make-default or remove opens the login screen. onDetach cancels a card attach that is still
 * pending.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import online.lanvavex.app.Analytics
import online.lanvavex.app.DataModels.BankCard
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.domain.interactor.AttachBankCardUseCase
import online.lanvavex.app.domain.interactor.BankCardOperationsInteractor
import online.lanvavex.app.domain.interactor.PayDebtUseCase
import online.lanvavex.app.presentation.view.BankCardsView

/**
 * Moxy sends the viewState calls below through the generated BankCardsView$$State, which the
 * provider class alongside returns. This lets commands be replayed to a view that attaches later,
 * following each command's strategy.
 */
@InjectViewState
class BankCardsPresenter(
        private val sessionRepository: SessionRepository,
        private val bankCardOperationsInteractor: BankCardOperationsInteractor,
        private val payDebtUseCase: PayDebtUseCase,
        private val configRepository: ConfigRepository): MvpPresenter<BankCardsView>() {

    /**
     * Uses the showLoading indicator, not showProgress, so a fetch failure here can show the
     * loading-cards error. The debt check below does not wait for the cards.
     */
    fun onAttach() {
        viewState.showLoading(true)
        bankCardOperationsInteractor.getCards(object : BankCardOperationsInteractor.GetCardsCallback {
            override fun onSuccess(bankCards: List<BankCard>) {
                viewState.showLoading(false)
                if (bankCards.isEmpty()) {
                    viewState.showNoCardsMessage()
                } else {
                    viewState.updateCardsList(bankCards)
                }
            }

            override fun onDataNotAvailable() {
                viewState.showLoading(false)
                viewState.showLoadingCardsError()
            }
        })

        // The cached session user data is read at once, while the card fetch is still pending, so
        // the pay-debt view can appear before the list. With null user data or no debt, nothing is
        // shown and an existing debt view is not hidden.
        val userData = sessionRepository.userData
        if(userData != null && userData.hasDebt) {
            viewState.showPayDebtView(true)
        }
    }

    /**
     * The attach callback can report a payment page URI, which is opened in the attach-card view,
     * or completion, which reloads the list.
     */
    fun onAddCardClick() {
        viewState.showProgress(true)
        bankCardOperationsInteractor.addCard(object : AttachBankCardUseCase.Callback {
            override fun onUriReceived(paymentPageUri: String) {
                viewState.showProgress(false)
                viewState.showAttachCardView(paymentPageUri)
            }

            // Progress is hidden here and again when the reload returns. If the reload fails,
            // progress is simply hidden and no error message is shown.
            override fun onComplete() {
                viewState.showProgress(false)
                bankCardOperationsInteractor.getCards(object : BankCardOperationsInteractor.GetCardsCallback  {
                    override fun onSuccess(bankCards: List<BankCard>) {
                        viewState.showProgress(false)
                        if (bankCards.isEmpty()) {
                            viewState.showNoCardsMessage()
                        } else {
                            viewState.updateCardsList(bankCards)
                        }
                    }

                    override fun onDataNotAvailable() {
                        viewState.showProgress(false)
                    }
                })
            }

            override fun onLoggedOut() {
                viewState.showLoginScreen()
            }
        })
    }

    /**
     * Same attach flow as onAddCardClick, except that the payment page URI goes to requestPayment
     * instead of the attach-card view.
     */
    fun onGPayClick() {
        viewState.showProgress(true)
        bankCardOperationsInteractor.addCard(object : AttachBankCardUseCase.Callback {
            override fun onUriReceived(paymentPageUri: String) {
                viewState.showProgress(false)
                viewState.requestPayment(paymentPageUri)
            }

            override fun onComplete() {
                viewState.showProgress(false)
                bankCardOperationsInteractor.getCards(object : BankCardOperationsInteractor.GetCardsCallback {
                    override fun onSuccess(bankCards: List<BankCard>) {
                        viewState.showProgress(false)
                        if (bankCards.isEmpty()) {
                            viewState.showNoCardsMessage()
                        } else {
                            viewState.updateCardsList(bankCards)
                        }
                    }

                    override fun onDataNotAvailable() {
                        viewState.showProgress(false)
                    }
                })
            }

            override fun onLoggedOut() {
                viewState.showLoginScreen()
            }
        })
    }

    /**
     * Progress stays visible until the reload after the change finishes. The reloaded list goes
     * straight to the view without the empty check. A failed reload shows the loading-cards error.
     */
    fun onMakeDefaultClick(bankCard: BankCard) {
        viewState.showProgress(true)
        bankCardOperationsInteractor.makeCardDefault(bankCard, object : BankCardOperationsInteractor.Callback {
            override fun onSuccess() {
                bankCardOperationsInteractor.getCards(object : BankCardOperationsInteractor.GetCardsCallback {
                    override fun onSuccess(bankCards: List<BankCard>) {
                        viewState.showProgress(false)
                        viewState.updateCardsList(bankCards)
                    }

                    override fun onDataNotAvailable() {
                        viewState.showProgress(false)
                        viewState.showLoadingCardsError()
                    }
                })
            }

            override fun onError(message: String?) {
                viewState.showProgress(false)
                viewState.showOperationFailedMessage(message)
            }

            override fun onLoggedOut() {
                viewState.showLoginScreen()
            }
        })
    }

    /**
     * Removal itself reports only errors and logout. The result the user sees comes from the
     * reload that follows.
     */
    fun onRemoveCardClick(bankCard: BankCard) {
        viewState.showProgress(true)
        bankCardOperationsInteractor.removeCard(bankCard, object : BankCardOperationsInteractor.Callback {
            override fun onSuccess() {
                bankCardOperationsInteractor.getCards(object : BankCardOperationsInteractor.GetCardsCallback {
                    override fun onSuccess(bankCards: List<BankCard>) {
                        // Analytics are logged on the reload's outcome, not on the removal. If the
                        // removal succeeds but the reload fails, bankcards_delete_error is
                        // recorded.
                        Analytics.event(Analytics.AnalyticsEvent.bankcards_delete_ok, "", 0)
                        viewState.showProgress(false)
                        if(bankCards.isEmpty()){
                            // The empty list is still pushed so that a removed last card leaves
                            // the view before the no-cards message appears.
                            viewState.updateCardsList(bankCards)
                            viewState.showNoCardsMessage()
                        }else{
                            viewState.updateCardsList(bankCards)
                        }
                    }

                    override fun onDataNotAvailable() {
                        Analytics.event(Analytics.AnalyticsEvent.bankcards_delete_error, "", 0)
                        viewState.showProgress(false)
                    }


                })
            }

            override fun onError(message: String?) {
                viewState.showProgress(false)
                viewState.showOperationFailedMessage(message)
            }

            override fun onLoggedOut() {
                viewState.showLoginScreen()
            }
        })
    }

    /**
     * Reloads the cards behind the progress indicator, with the same empty-list handling as
     * removal. On failure, progress is just hidden.
     */
    fun getCards() {
        viewState.showProgress(true)
        bankCardOperationsInteractor.getCards(object :
                BankCardOperationsInteractor.GetCardsCallback {
            override fun onSuccess(bankCards: MutableList<BankCard>?) {

                viewState.showProgress(false)
                if(bankCards?.isEmpty()!!){
                    bankCards?.let { viewState.updateCardsList(it) }
                    viewState.showNoCardsMessage()
                }else{
                    bankCards?.let { viewState.updateCardsList(it) }
                }
            }

            override fun onDataNotAvailable() {
                viewState.showProgress(false)
            }

        })
    }

    /**
     * No progress indicator is shown. On success the pay-debt view is hidden. An error message is
     * passed to the view as-is and may be null.
     */
    fun onPayDebtClick() {
        payDebtUseCase.execute(object : PayDebtUseCase.Callback {
            override fun onSuccess() {
                viewState.showPayDebtView(false)
                viewState.showDebtPaidMessage()
            }

            override fun onError(message: String?) {
                viewState.showMessage(message)
            }
        })

    }

    /**
     * Reads the config flag on every call instead of caching it.
     */
    fun isGooglePayEnabled(): Boolean {
        return configRepository.googlePay
    }

    /**
     * Tells the interactor to cancel a card attachment in progress. No other pending call is
     * cancelled here.
     */
    fun onDetach() {
        bankCardOperationsInteractor.onCancelCardAttach()
    }
}
