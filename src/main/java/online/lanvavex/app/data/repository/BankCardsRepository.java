/*
 * Contract for loading a user's bank cards asynchronously, reading the last loaded list
 * synchronously, and removing a card or making it the default, with results delivered through
 * callbacks.
 */
package online.lanvavex.app.data.repository;

import java.util.List;

import online.lanvavex.app.DataModels.BankCard;
import online.lanvavex.app.domain.interactor.BankCardOperationsInteractor;

public interface BankCardsRepository {
    interface Callback {
        void onSuccess(List<BankCard> cards);

        void onDataNotAvailable();
    }

    void getBankCards(Callback callback);

    List<BankCard> getCachedCards();

    void removeBankCard(BankCard bankCard, BankCardOperationsInteractor.Callback callback);

    void makeBankCardDefault(BankCard bankCard, BankCardOperationsInteractor.Callback callback);
}
