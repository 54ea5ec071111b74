/*
 * Moxy view state for the bank cards screen. It implements BankCardsView itself, so the presenter
 * calls it like a view. Each call is wrapped in a command, queued by that command's strategy, then
 * forwarded to every attached view. Queued commands are replayed to views that attach later, which
 * is how screen state survives recreation. Card list, loading and progress use
 * AddToEndSingleStrategy so their latest value is replayed. Every other command here is one-shot.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import java.util.List;

import online.lanvavex.app.DataModels.BankCard;

public class BankCardsView$$State
    extends MvpViewState<BankCardsView>
    implements BankCardsView {
  @Override
  public void updateCardsList(List<BankCard> cardsList) {

    UpdateCardsListCommand command = new UpdateCardsListCommand(cardsList);
    // Must run before the no-view check: with no view attached, the command stays queued and is
    // delivered when a view attaches.
    this.mViewCommands.beforeApply(command);

    // hasNotView is true for a null or empty view set. Returning here skips afterApply, which
    // keeps a one-shot command pending.
    if (hasNotView()) return;

    // Every attached view receives the same call with the same argument.
    for (BankCardsView view : mViews){
      view.updateCardsList(cardsList);
    }

    // Lets the strategy act after delivery; a one-execution command is removed here so it is not
    // replayed.
    this.mViewCommands.afterApply(command);
  }

  @Override
  public void showNoCardsMessage() {

    ShowNoCardsMessageCommand command = new ShowNoCardsMessageCommand();
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (BankCardsView view : mViews){
      view.showNoCardsMessage();
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void showLoading(boolean needShow) {

    // With AddToEndSingleStrategy, queuing this drops any earlier loading command. For example,
    // showLoading(true) then showLoading(false) leaves only false to replay to a new view.
    ShowLoadingCommand command = new ShowLoadingCommand(needShow);
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (BankCardsView view : mViews){
      view.showLoading(needShow);
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void showProgress(boolean needShow) {

    // Queued apart from the loading command because replacement is by command type, so both flags
    // can be replayed side by side.
    ShowProgressCommand command = new ShowProgressCommand(needShow);
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (BankCardsView view : mViews){
      view.showProgress(needShow);
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void showLoadingCardsError() {

    // One-shot: after it is delivered, a recreated screen does not show this error again.
    ShowLoadingCardsErrorCommand command = new ShowLoadingCardsErrorCommand();
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (BankCardsView view : mViews){
      view.showLoadingCardsError();
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void showOperationFailedMessage(String failMessage) {

    ShowOperationFailedMessageCommand command = new ShowOperationFailedMessageCommand(failMessage);
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (BankCardsView view : mViews){
      view.showOperationFailedMessage(failMessage);
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void showAttachCardView(String paymentUrl) {

    // The method parameter is paymentUrl, but the command stores it as paymentPageUri; the value
    // passes through unchanged.
    ShowAttachCardViewCommand command = new ShowAttachCardViewCommand(paymentUrl);
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (BankCardsView view : mViews){
      view.showAttachCardView(paymentUrl);
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void showPayDebtView(boolean needShow) {

    // Unlike the loading flag, this visibility flag is one-shot, so a view attached after delivery
    // does not get it.
    ShowPayDebtViewCommand command = new ShowPayDebtViewCommand(needShow);
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (BankCardsView view : mViews){
      view.showPayDebtView(needShow);
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void showDebtPaidMessage() {

    ShowDebtPaidMessageCommand command = new ShowDebtPaidMessageCommand();
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (BankCardsView view : mViews){
      view.showDebtPaidMessage();
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void showMessage(String message) {

    ShowMessageCommand command = new ShowMessageCommand(message);
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (BankCardsView view : mViews){
      view.showMessage(message);
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void showLoginScreen() {

    ShowLoginScreenCommand command = new ShowLoginScreenCommand();
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (BankCardsView view : mViews){
      view.showLoginScreen();
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void requestPayment(String paymentPageUri) {

    // One-shot, so the payment request is not issued again when the view is recreated after
    // delivery.
    RequestPaymentCommand command = new RequestPaymentCommand(paymentPageUri);
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (BankCardsView view : mViews){
      view.requestPayment(paymentPageUri);
    }

    this.mViewCommands.afterApply(command);
  }

  public class UpdateCardsListCommand
      extends ViewCommand<BankCardsView> {
    /**
     * Holds the list reference as passed, with no copy. A replay delivers that same object,
     * including any changes made to it since.
     */
    public final List<BankCard> bankCards;

    UpdateCardsListCommand(List<BankCard> bankCards) {
      // The tag names the command. AddToEndSingleStrategy replaces a queued command of the same
      // type, so only the newest card list is replayed.
      super("updateCardsList", AddToEndSingleStrategy.class);
      this.bankCards = bankCards;
    }

    @Override
    public void apply(BankCardsView mvpView) {
      mvpView.updateCardsList(bankCards);
    }
  }

  public class ShowNoCardsMessageCommand
      extends ViewCommand<BankCardsView> {
    ShowNoCardsMessageCommand() {
      // Delivered once, then dropped; while no view is attached it waits in the queue.
      super("showNoCardsMessage", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(BankCardsView mvpView) {
      mvpView.showNoCardsMessage();
    }
  }

  public class ShowLoadingCommand
      extends ViewCommand<BankCardsView> {
    public final boolean isNeedShow;

    ShowLoadingCommand(boolean isNeedShow) {
      super("showLoading", AddToEndSingleStrategy.class);
      this.isNeedShow = isNeedShow;
    }

    @Override
    public void apply(BankCardsView mvpView) {
      mvpView.showLoading(isNeedShow);
    }
  }

  public class ShowProgressCommand
      extends ViewCommand<BankCardsView> {
    public final boolean isNeedShow;

    ShowProgressCommand(boolean isNeedShow) {
      super("showProgress", AddToEndSingleStrategy.class);
      this.isNeedShow = isNeedShow;
    }

    @Override
    public void apply(BankCardsView mvpView) {
      mvpView.showProgress(isNeedShow);
    }
  }

  public class ShowLoadingCardsErrorCommand
      extends ViewCommand<BankCardsView> {
    ShowLoadingCardsErrorCommand() {
      super("showLoadingCardsError", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(BankCardsView mvpView) {
      mvpView.showLoadingCardsError();
    }
  }

  public class ShowOperationFailedMessageCommand
      extends ViewCommand<BankCardsView> {
    public final String message;

    ShowOperationFailedMessageCommand(String message) {
      // Carries the message text so a view attaching before delivery still gets it.
      super("showOperationFailedMessage", OneExecutionStateStrategy.class);
      this.message = message;
    }

    @Override
    public void apply(BankCardsView mvpView) {
      mvpView.showOperationFailedMessage(message);
    }
  }

  public class ShowAttachCardViewCommand
      extends ViewCommand<BankCardsView> {
    public final String paymentPageUri;

    ShowAttachCardViewCommand(String paymentPageUri) {
      super("showAttachCardView", OneExecutionStateStrategy.class);
      this.paymentPageUri = paymentPageUri;
    }

    @Override
    public void apply(BankCardsView mvpView) {
      mvpView.showAttachCardView(paymentPageUri);
    }
  }

  public class ShowPayDebtViewCommand
      extends ViewCommand<BankCardsView> {
    public final boolean needShow;

    ShowPayDebtViewCommand(boolean needShow) {
      super("showPayDebtView", OneExecutionStateStrategy.class);
      this.needShow = needShow;
    }

    @Override
    public void apply(BankCardsView mvpView) {
      mvpView.showPayDebtView(needShow);
    }
  }

  public class ShowDebtPaidMessageCommand
      extends ViewCommand<BankCardsView> {
    ShowDebtPaidMessageCommand() {
      super("showDebtPaidMessage", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(BankCardsView mvpView) {
      mvpView.showDebtPaidMessage();
    }
  }

  public class ShowMessageCommand
      extends ViewCommand<BankCardsView> {
    public final String message;

    ShowMessageCommand(String message) {
      super("showMessage", OneExecutionStateStrategy.class);
      this.message = message;
    }

    @Override
    public void apply(BankCardsView mvpView) {
      mvpView.showMessage(message);
    }
  }

  public class ShowLoginScreenCommand
      extends ViewCommand<BankCardsView> {
    ShowLoginScreenCommand() {
      // One-shot, so navigating to login is not repeated for a view recreated afterwards.
      super("showLoginScreen", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(BankCardsView mvpView) {
      mvpView.showLoginScreen();
    }
  }

  public class RequestPaymentCommand
      extends ViewCommand<BankCardsView> {
    public final String paymentPageUri;

    RequestPaymentCommand(String paymentPageUri) {
      super("requestPayment", OneExecutionStateStrategy.class);
      this.paymentPageUri = paymentPageUri;
    }

    @Override
    public void apply(BankCardsView mvpView) {
      mvpView.requestPayment(paymentPageUri);
    }
  }
}
