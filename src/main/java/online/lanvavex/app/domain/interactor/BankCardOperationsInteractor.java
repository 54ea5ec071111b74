/*
 * Gives card screens one entry point. Listing cards and making a card the default go straight to
 * BankCardsRepository. Removal also refreshes session user data afterwards. Adding a card goes
 * through AttachBankCardUseCase, with the waiting strategy chosen by whether the card cache is
 * empty. The class has no @Inject constructor, so it is built by hand with its three dependencies.
 */
package online.lanvavex.app.domain.interactor;

import java.util.List;

import online.lanvavex.app.DataModels.BankCard;
import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.data.repository.BankCardsRepository;
import online.lanvavex.app.data.repository.SessionRepository;

public class BankCardOperationsInteractor {

    public interface GetCardsCallback {
        void onSuccess(List<BankCard> cards);
        void onDataNotAvailable();
    }

    public interface Callback {
        void onSuccess();
        void onError(String message);
        void onLoggedOut();
    }

    private BankCardsRepository mBankCardsRepository;
    private AttachBankCardUseCase mAttachBankCardUseCase;
    private SessionRepository mSessionRepository;

    public BankCardOperationsInteractor(BankCardsRepository bankCardsRepository,
                                        AttachBankCardUseCase attachBankCardUseCase,
                                        SessionRepository sessionRepository) {
        this.mBankCardsRepository = bankCardsRepository;
        this.mAttachBankCardUseCase = attachBankCardUseCase;
        this.mSessionRepository = sessionRepository;
    }

    /**
     * Passes each repository callback to this class's own GetCardsCallback one for one.
     */
    public void getCards(GetCardsCallback callback) {
        mBankCardsRepository.getBankCards(new BankCardsRepository.Callback() {
            @Override
            public void onSuccess(List<BankCard> cards) {
                callback.onSuccess(cards);
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }
        });
    }

    public void addCard(AttachBankCardUseCase.Callback callback) {
        // With no cached cards, it waits for the session user's hasBankCard flag and always
        // requests a URI through executeAddCard. Otherwise it waits for the card count to rise,
        // through execute. The strategy is set first because both entry points use the current
        // one.
        if (mBankCardsRepository.getCachedCards().isEmpty()) {
            mAttachBankCardUseCase.setCheckCardStrategy(AttachBankCardUseCase.CheckCardStrategyType.HAS_BANK_CARD);
            mAttachBankCardUseCase.executeAddCard(callback);
        } else {
            mAttachBankCardUseCase.setCheckCardStrategy(AttachBankCardUseCase.CheckCardStrategyType.ADDITIONAL_BANK_CARD_ADDED);
            mAttachBankCardUseCase.execute(callback);
        }
    }

    public void removeCard(BankCard card, Callback callback) {
        // The repository takes this class's own Callback type, so the wrapper can add steps after
        // success.
        mBankCardsRepository.removeBankCard(card, new Callback() {
            @Override
            public void onSuccess() {
                // Success is reported before the session refresh starts. Refresh failures and
                // results are ignored, but a logout is forwarded, so onSuccess can be followed by
                // onLoggedOut.
                callback.onSuccess();
                mSessionRepository.refreshUserData(new SessionRepository.RefreshCallback() {
                    @Override
                    public void onDataNotAvailable(boolean loggedInUser) {

                    }

                    @Override
                    public void onLoggedOut() {
                        callback.onLoggedOut();
                    }

                    @Override
                    public void onSuccess(SessionData sessionData) {

                    }
                });
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }

            @Override
            public void onLoggedOut() {
                callback.onLoggedOut();
            }
        });
    }

    public void makeCardDefault(BankCard bankCard, Callback callback) {
        // The caller's callback goes to the repository unchanged, with no refresh afterwards.
        mBankCardsRepository.makeBankCardDefault(bankCard, callback);
    }

    /**
     * Only stops further polling; see AttachBankCardUseCase.cancel for how each strategy then
     * ends.
     */
    public void onCancelCardAttach() {
        mAttachBankCardUseCase.cancel();
    }
}
