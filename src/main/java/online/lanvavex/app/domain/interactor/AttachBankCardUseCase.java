/*
 * Gets a payment page URI for the user's location from the backend and hands it to the caller. It
 * then polls every 15 seconds on the injected executor until the active strategy sees a new card
 * or the task is cancelled. One strategy waits for the session user's hasBankCard flag; the other
 * waits for the card count to grow past the first count it read. The inner strategy classes share
 * this instance's mCallback and mIsCancelled. Each execute or executeAddCard call replaces the
 * callback that any polling still running will report to. Callers set the strategy before
 * starting, because both entry points use whichever strategy is current.
 */
package online.lanvavex.app.domain.interactor;

import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import online.lanvavex.app.DataModels.BankCard;
import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BankCardsRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.utils.KotlinUtils;

public class AttachBankCardUseCase {

    /**
     * Values accepted by setCheckCardStrategy. They have source retention and only mark the int
     * parameter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CheckCardStrategyType {
        int HAS_BANK_CARD = 0;
        int ADDITIONAL_BANK_CARD_ADDED = 1;
    }

    public interface Callback {
        void onUriReceived(String uri);
        void onComplete();
        void onLoggedOut();
    }

    private RestApi mBackendService;
    private SessionRepository mSessionRepository;
    private Callback mCallback;
    private CheckCardStrategy mCheckCardStrategy;
    private BankCardsRepository mBankCardsRepository;

    private final LocationService mLocationService;
    private AnalyticAggregator mAnalyticAggregator;

    /**
     * Set by cancel() or when a strategy finds the card. Retry steps read it before scheduling
     * another check, and each entry point resets it to false.
     */
    boolean mIsCancelled = false;

    /**
     * The executor injected as mainThreadExecutor. It is used only to schedule delayed re-checks.
     */
    private final ScheduledThreadPoolExecutor cardCheckScheduler;

    @Inject
    public AttachBankCardUseCase(RestApi backendService,
                                 ScheduledThreadPoolExecutor mainThreadExecutor,
                                 AnalyticAggregator analyticAggregator,
                                 SessionRepository sessionRepository,
                                 BankCardsRepository bankCardsRepository,
                                 LocationService locationService) {
        this.mBackendService = backendService;
        this.cardCheckScheduler = mainThreadExecutor;

        this.mSessionRepository = sessionRepository;
        this.mBankCardsRepository = bankCardsRepository;
        // The hasBankCard strategy stays in use until setCheckCardStrategy picks another one.
        this.mCheckCardStrategy = new CheckHasBankCardStrategy(sessionRepository);
        this.mAnalyticAggregator = analyticAggregator;
        this.mLocationService = locationService;
    }

    /**
     * Each call makes a new strategy object, so a CheckNewBankCardAddedStrategy always starts
     * without a baseline count. An unknown value, such as 2, logs a warning, reports an
     * IllegalStateException to analytics and falls back to the hasBankCard strategy.
     */
    void setCheckCardStrategy(@CheckCardStrategyType int checkCardStrategyType) {
        switch (checkCardStrategyType) {
            case CheckCardStrategyType.HAS_BANK_CARD:
                mCheckCardStrategy = new CheckHasBankCardStrategy(mSessionRepository);
                break;
            case CheckCardStrategyType.ADDITIONAL_BANK_CARD_ADDED:
                mCheckCardStrategy = new CheckNewBankCardAddedStrategy(mBankCardsRepository);
                break;
            default:
                Log.w("lanvavex", getClass().getSimpleName() + "Unexpected CheckCardStrategyType! Use default strategy");
                try {
                    throw new IllegalStateException("Unexpected CheckCardStrategyType - " + checkCardStrategyType + "Use default strategy; Occurred in " + getClass().getSimpleName() + " setCheckCardStrategy()");
                } catch (IllegalStateException e) {
                    mAnalyticAggregator.logException(e, null);
                    mCheckCardStrategy = new CheckHasBankCardStrategy(mSessionRepository);
                }
        }
    }

    /**
     * Unlike execute, this does not ask the strategy whether a card is already attached, so a URI
     * is always requested.
     */
    void executeAddCard(Callback callback) {

        mIsCancelled = false;
        mCallback = callback;

            // On success, the URI goes to the caller first and then polling starts. On any
            // failure, the caller only gets onComplete and no polling happens.
            mBackendService.getPaymentUrl(mLocationService.getLocation(), new RestApi.ResponseCallback<String>() {
                @Override
                public void onSuccess(String uri) {
                    mCallback.onUriReceived(uri);
                    mCheckCardStrategy.checkCard();
                }

                @Override
                public void onDataNotAvailable(int errorCode, String errorMessage) {
                    Log.d("lanvavex","Error while requesting payment page");
                    mCallback.onComplete();
                }
            });

    }

    public void execute(Callback callback) {

        mIsCancelled = false;
        mCallback = callback;

        // With the hasBankCard strategy, this call itself sends onComplete and stops here if the
        // cached user already has a card. With the new-card strategy it is always false.
        if (mCheckCardStrategy.isCardAlreadyAttached())
            return;

        mBackendService.getPaymentUrl(mLocationService.getLocation(), new RestApi.ResponseCallback<String>() {
            @Override
            public void onSuccess(String uri) {
                KotlinUtils.log("PAYMENT_URI =" + uri);
                mCallback.onUriReceived(uri);
                mCheckCardStrategy.checkCard();
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {
                Log.d("lanvavex","Error while requesting payment page");
                mCallback.onComplete();
            }
        });
    }

    /**
     * Only stops the next re-check from being scheduled; a check already running still finishes.
     * The hasBankCard strategy then stops without any callback. The new-card strategy calls
     * onComplete at its next retry step.
     */
    public void cancel() {
        Log.i("lanvavex", getClass().getSimpleName() + " check bank card task canceled");
        mIsCancelled = true;
    }

    /**
     * checkCard either ends the task through the callback or schedules itself again.
     * isCardAlreadyAttached may call the callback as a side effect.
     */
    protected interface CheckCardStrategy {
        void checkCard();
        boolean isCardAlreadyAttached();
    }

    public class CheckHasBankCardStrategy implements CheckCardStrategy {

        SessionRepository mSessionRepository;

        CheckHasBankCardStrategy(SessionRepository sessionRepository) {
            mSessionRepository = sessionRepository;
        }

        /**
         * Reads the cached user without a network call. A null user counts as having no card.
         */
        public boolean isCardAlreadyAttached() {
            UserData user = mSessionRepository.getUserData();
            if (user != null && user.hasBankCard) {
                Log.d("lanvavex", "User already has bank card");
                mCallback.onComplete();
                return true;
            } else
                return false;
        }

        public void checkCard() {
            mSessionRepository.refreshUserData(new SessionRepository.RefreshCallback() {
                @Override
                public void onDataNotAvailable(boolean loggedInUser) {
                    // Failed refreshes are retried whether or not the user is logged in.
                    retry();
                }

                @Override
                public void onLoggedOut() {
                    // No retry is scheduled here, so a logout ends polling.
                    mCallback.onLoggedOut();
                }

                @Override
                public void onSuccess(SessionData sessionData) {
                    if (sessionData.user != null && sessionData.user.hasBankCard) {
                        mIsCancelled = true;
                        mCallback.onComplete();
                        Log.d("lanvavex", "Card attached successful! (CheckHasBankCardStrategy)");
                    } else
                        retry();
                }

                private void retry() {
                    if (!mIsCancelled) {
                        Log.d("lanvavex", "New timer task (CheckHasBankCardStrategy)");
                        // Each attempt schedules at most one follow-up, 15 seconds later, so one
                        // start leads to a single chain of checks.
                        cardCheckScheduler.schedule(CheckHasBankCardStrategy.this::checkCard, 15, TimeUnit.SECONDS);
                    }
                }
            });
        }
    }

    public class CheckNewBankCardAddedStrategy implements CheckCardStrategy {

        BankCardsRepository mBankCardsRepository;
        /**
         * -1 means no baseline yet. The first successful fetch stores the count and schedules
         * another check without completing. For example, with a baseline of 2, a later list of 3
         * cards completes the task; a list of 2 or 1 retries.
         */
        int mBankCardsCount = -1;

        CheckNewBankCardAddedStrategy(BankCardsRepository bankCardsRepository) {
            mBankCardsRepository = bankCardsRepository;
        }

        /**
         * Always false, so execute always goes on to request a payment URI with this strategy.
         */
        public boolean isCardAlreadyAttached() {
                return false;
        }

        public void checkCard() {
            mBankCardsRepository.getBankCards(new BankCardsRepository.Callback() {
                @Override
                public void onSuccess(List<BankCard> cards) {
                    if (mBankCardsCount == -1) {
                        mBankCardsCount = cards.size();
                        retry();
                    } else {
                        if (mBankCardsCount < cards.size()) {
                            Log.d("lanvavex", "Check user card attached successful!(CheckNewBankCardAddedStrategy)");
                            mIsCancelled = true;
                            mCallback.onComplete();
                        } else
                            retry();
                    }
                }

                @Override
                public void onDataNotAvailable() {
                    retry();
                }

                // Unlike the hasBankCard strategy, a cancelled task still gets onComplete here, so
                // cancelling during polling ends with that callback.
                private void retry() {
                    if (!mIsCancelled) {
                        Log.d("lanvavex", "New timer task (CheckNewBankCardAddedStrategy)");
                        cardCheckScheduler.schedule(CheckNewBankCardAddedStrategy.this::checkCard, 15, TimeUnit.SECONDS);
                    } else
                        mCallback.onComplete();
                }
            });
        }
    }
}
