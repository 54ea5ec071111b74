/*
 * Fetches bank cards from the RestApi backend and keeps the last successful list in memory, so
 * getCachedCards can answer without a request. The remove and make-default calls go straight to
 * the backend and turn its Boolean reply into success or error on the interactor callback. Neither
 * call touches the cached list, so callers must reload through getBankCards to see the change.
 */
package online.lanvavex.app.data.repository;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.DataModels.BankCard;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.domain.interactor.BankCardOperationsInteractor;

public class BankCardsRepositoryImpl implements BankCardsRepository {

    private RestApi mBackendService;
    /**
     * Starts as an empty list, so getCachedCards returns an empty list rather than null before the
     * first successful load. A failed load leaves the previous list in place.
     */
    private List<BankCard> mCachedBankCards = new ArrayList<>();

    public BankCardsRepositoryImpl(RestApi backendService) {
        mBackendService = backendService;
    }

    @Override
    public void getBankCards(Callback callback) {
        mBackendService.getBankCards(new RestApi.ResponseCallback<List<BankCard>>() {
            @Override
            public void onSuccess(List<BankCard> results) {
                // The backend's list reference itself is stored and passed on, so the caller and
                // later getCachedCards calls see the same object.
                mCachedBankCards = results;
                callback.onSuccess(mCachedBankCards);
            }

            @Override
            public void onDataNotAvailable(int errorCode, String error) {
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public List<BankCard> getCachedCards() {
        return mCachedBankCards;
    }

    @Override
    public void removeBankCard(BankCard bankCard, BankCardOperationsInteractor.Callback callback) {
        mBackendService.removeBankCard(bankCard, new RestApi.ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean results) {
                if (results) {
                    callback.onSuccess();
                } else {
                    // A false reply carries no message, so the error is reported with an empty
                    // string; makeBankCardDefault maps replies the same way.
                    callback.onError("");
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String error) {
                // Only the message is forwarded; errorCode is dropped.
                callback.onError(error);
            }
        });
    }

    @Override
    public void makeBankCardDefault(BankCard bankCard, BankCardOperationsInteractor.Callback callback) {
        mBackendService.makeBankCardDefault(bankCard, new RestApi.ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean results) {
                if (results) {
                    callback.onSuccess();
                } else {
                    callback.onError("");
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String error) {
                callback.onError(error);
            }
        });
    }

}
