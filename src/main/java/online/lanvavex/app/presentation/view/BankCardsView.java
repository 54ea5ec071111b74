/*
 * Contract for the bank cards screen: showing the card list, empty, loading, progress and error
 * states, card-attach and debt-payment flows, messages and a switch to login. BankCardsView$$State
 * implements it to queue and forward each call.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.MvpView;

import java.util.List;

import online.lanvavex.app.DataModels.BankCard;

public interface BankCardsView
    extends MvpView {

  void updateCardsList(List<BankCard> cardsList);
  void showNoCardsMessage();

  void showLoading(boolean needShow);

  void showProgress(boolean needShow);

  void showLoadingCardsError();

  void showOperationFailedMessage(String failMessage);

  void showAttachCardView(String paymentPageUri);
  void showPayDebtView(boolean needShow);
  void showDebtPaidMessage();
  void showMessage(String message);

  void showLoginScreen();

  void requestPayment(String paymentPageUri);
}
