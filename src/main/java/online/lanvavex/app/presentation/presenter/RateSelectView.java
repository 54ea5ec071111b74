/*
 * Commands RateSelectPresenter sends to the rate-selection screen: rates or a load error,
 * selection enabling, and the purchase message and completion.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpView;

import online.lanvavex.app.DataModels.AvailableRates;

public interface RateSelectView extends MvpView {
    void showRates(AvailableRates availableRates);
    void onRatesLoadingError();
    void enableRatesSelection(boolean isEnabled);
    void showBuyTicketMessage(String message);
    void buyTicket();
}
