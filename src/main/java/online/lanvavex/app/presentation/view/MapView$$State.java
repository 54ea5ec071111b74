/*
 * Routes every MapView call through a command queue, so views that attach later, or attach again
 * after being recreated, still receive calls they missed. Each method wraps its arguments in a
 * matching inner ViewCommand and lets that command's strategy update the queue through
 * beforeApply. If at least one view is attached, it then calls the same method on each view and
 * lets afterApply finish. Two strategies are used. AddToEndSingleStrategy keeps only the newest
 * command of a class for replay. OneExecutionStateStrategy keeps a command only until it has been
 * delivered once. The queue in mViewCommands and the attached set in mViews are inherited from
 * MvpViewState and shared by all methods.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.Coordinates;
import online.lanvavex.app.DataModels.FuelStationData;
import online.lanvavex.app.DataModels.Global;
import online.lanvavex.app.DataModels.MagicButton;
import online.lanvavex.app.DataModels.OrderData;
import online.lanvavex.app.DataModels.Place;
import online.lanvavex.app.DataModels.RentReport;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.Zone;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.presentation.presenter.MapPresenterKt;
import online.lanvavex.app.widgets.map.AbstractMapView;
import online.lanvavex.app.widgets.map.model.Route;

/**
 * Implementing MapView lets a presenter hold this object as its view. Extending MvpViewState
 * supplies the queue, the attached-view set, hasNotView and the replay on attach that every method
 * below depends on.
 */
public class MapView$$State extends MvpViewState<online.lanvavex.app.presentation.view.MapView> implements online.lanvavex.app.presentation.view.MapView {
    /**
     * The hide command is queued with AddToEndSingleStrategy, so repeated calls leave one queued
     * hide. Show and hide are different command classes, so both can sit in the queue and replay
     * in the order of their latest calls. For example, hide, show, hide leaves the queue as [show,
     * hide], and a newly attached view ends with the button hidden.
     */
    @Override
    public void hideQrCodeButton() {
        // A new command is built on every call, even with no view attached, because the queue may
        // need to hold it for later replay.
        online.lanvavex.app.presentation.view.MapView$$State.HideQrCodeButtonCommand command = new online.lanvavex.app.presentation.view.MapView$$State.HideQrCodeButtonCommand();
        // beforeApply runs before the view check so that the strategy records the command whether
        // or not it can be delivered now. Moving it below the early return would drop every call
        // made while detached.
        mViewCommands.beforeApply(command);

        // With no attached view the method returns here and skips afterApply. The queued command
        // stays in place and is replayed when a view attaches.
        if (hasNotView()) {
            return;
        }

        // Every attached view receives the call with the same arguments, in the iteration order of
        // mViews.
        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.hideQrCodeButton();
        }

        // afterApply lets the strategy adjust the queue after delivery. For AddToEndSingleStrategy
        // the command stays queued, so the next view to attach gets it again.
        mViewCommands.afterApply(command);
    }

    /**
     * Counterpart of hideQrCodeButton with its own command class. AddToEndSingleStrategy keeps at
     * most one queued show command and moves it to the end of the queue on each call, so its
     * replay order relative to hide follows the most recent calls.
     */
    @Override
    public void showQrCodeButton() {
        online.lanvavex.app.presentation.view.MapView$$State.ShowQrCodeButtonCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowQrCodeButtonCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showQrCodeButton();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * One-execution command. beforeApply queues it and afterApply removes it once delivered, so
     * the reader opens once. A call made while detached waits in the queue, fires on the next
     * attach, and is then dropped.
     */
    @Override
    public void showQrReader() {
        online.lanvavex.app.presentation.view.MapView$$State.ShowQrReaderCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowQrReaderCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showQrReader();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Queued with AddToEndSingleStrategy, so the disabling call stays after delivery and is
     * applied again to any view that attaches later. Repeated calls collapse to a single queued
     * entry.
     */
    @Override
    public void disableFuelStationsButton() {
        online.lanvavex.app.presentation.view.MapView$$State.DisableFuelStationsButtonCommand command = new online.lanvavex.app.presentation.view.MapView$$State.DisableFuelStationsButtonCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.disableFuelStationsButton();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Delivered once and then removed from the queue, so a view that attaches afterwards is not
     * sent to login a second time. A call made with no view attached is held until the next
     * attach.
     */
    @Override
    public void showLoginScreen() {
        online.lanvavex.app.presentation.view.MapView$$State.ShowLoginScreenCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowLoginScreenCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showLoginScreen();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The newest UserData wins, because AddToEndSingleStrategy drops any earlier queued
     * RefreshUserDataCommand. For example, calls with A then B leave only B, and a newly attached
     * view receives B.
     */
    @Override
    public void refreshUserData(UserData userData) {
        online.lanvavex.app.presentation.view.MapView$$State.RefreshUserDataCommand command = new online.lanvavex.app.presentation.view.MapView$$State.RefreshUserDataCommand(userData);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.refreshUserData(userData);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * One-execution strategy. Branding info already delivered is not replayed to a view that
     * attaches later; only a call issued while no view was attached reaches the next view.
     */
    @Override
    public void setupBrandingInfo(BrandingInfo brandingInfo) {
        online.lanvavex.app.presentation.view.MapView$$State.SetupBrandingInfoCommand command = new online.lanvavex.app.presentation.view.MapView$$State.SetupBrandingInfoCommand(brandingInfo);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.setupBrandingInfo(brandingInfo);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Each call made while detached adds its own queued command. Two calls before any view
     * attaches produce two warnings on attach, and each command is removed after it runs.
     */
    @Override
    public void showNegativeBalanceWarning() {
        online.lanvavex.app.presentation.view.MapView$$State.ShowNegativeBalanceWarningCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowNegativeBalanceWarningCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showNegativeBalanceWarning();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The dialog is shown immediately to attached views, or once to the next view to attach if
     * none is present. The command is then removed from the queue.
     */
    @Override
    public void showPenaltyDialog() {
        online.lanvavex.app.presentation.view.MapView$$State.ShowPenaltyDialogCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowPenaltyDialogCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showPenaltyDialog();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Although it carries a visibility flag, this uses the one-execution strategy. The flag is
     * therefore not replayed to a view that attaches after delivery.
     */
    @Override
    public void showRefreshButton(boolean isNeedShow) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowRefreshButtonCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowRefreshButtonCommand(isNeedShow);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showRefreshButton(isNeedShow);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Only the newest connectivity flag stays queued. For example, false then true leaves a single
     * command holding true, and that is what an attaching view receives.
     */
    @Override
    public void showNetworkState(boolean isConnected) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowNetworkStateCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowNetworkStateCommand(isConnected);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showNetworkState(isConnected);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The order object is passed through as given. It is delivered once and then removed, with no
     * replay to views that attach later.
     */
    @Override
    public void hideFreeBookTimer(OrderData orderData) {
        online.lanvavex.app.presentation.view.MapView$$State.HideFreeBookTimerCommand command = new online.lanvavex.app.presentation.view.MapView$$State.HideFreeBookTimerCommand(orderData);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.hideFreeBookTimer(orderData);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Both arguments are stored by reference in the command and handed to each view.
     * One-execution, so nothing is replayed after delivery.
     */
    @Override
    public void redrawRateData(BrandingInfo brandingInfo, CarData car) {
        online.lanvavex.app.presentation.view.MapView$$State.RedrawRateDataCommand command = new online.lanvavex.app.presentation.view.MapView$$State.RedrawRateDataCommand(brandingInfo, car);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.redrawRateData(brandingInfo, car);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Only confirmMessageCode carries the ConfirmCode annotation. bluetoothState and
     * freeBookMinutes are plain ints, and all three values are forwarded without any range check.
     */
    @Override
    public void showConfirmDialog(@online.lanvavex.app.presentation.view.MapView.ConfirmCode int confirmMessageCode, int bluetoothState, int freeBookMinutes) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowConfirmDialogCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowConfirmDialogCommand(confirmMessageCode, bluetoothState, freeBookMinutes);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showConfirmDialog(confirmMessageCode, bluetoothState, freeBookMinutes);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Not replayed after delivery. A call made while detached reaches the next attached view once.
     */
    @Override
    public void updateCarFuelInfo(CarData carData) {
        online.lanvavex.app.presentation.view.MapView$$State.UpdateCarFuelInfoCommand command = new online.lanvavex.app.presentation.view.MapView$$State.UpdateCarFuelInfoCommand(carData);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.updateCarFuelInfo(carData);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * This overload and the three-argument one build different command classes, SelectCarCommand
     * and SelectCar1Command. Each view therefore receives exactly the overload that was called.
     */
    @Override
    public void selectCar(BrandingInfo brandingInfo, CarData car) {
        online.lanvavex.app.presentation.view.MapView$$State.SelectCarCommand command = new online.lanvavex.app.presentation.view.MapView$$State.SelectCarCommand(brandingInfo, car);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.selectCar(brandingInfo, car);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * zoom is forwarded to the view's three-argument selectCar. Calls to both overloads made while
     * detached are queued separately and replay in call order on attach.
     */
    @Override
    public void selectCar(BrandingInfo brandingInfo, CarData car, boolean zoom) {
        online.lanvavex.app.presentation.view.MapView$$State.SelectCar1Command command = new online.lanvavex.app.presentation.view.MapView$$State.SelectCar1Command(brandingInfo, car, zoom);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.selectCar(brandingInfo, car, zoom);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Forwards the station to each view once. Calls made while detached queue up one by one rather
     * than replacing each other.
     */
    @Override
    public void selectFuelStation(FuelStationData fuelStationData) {
        online.lanvavex.app.presentation.view.MapView$$State.SelectFuelStationCommand command = new online.lanvavex.app.presentation.view.MapView$$State.SelectFuelStationCommand(fuelStationData);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.selectFuelStation(fuelStationData);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * One-execution, so unlike disableFuelStationsButton this is not applied again to a view that
     * attaches after delivery.
     */
    @Override
    public void disableNavigationMenu() {
        online.lanvavex.app.presentation.view.MapView$$State.DisableNavigationMenuCommand command = new online.lanvavex.app.presentation.view.MapView$$State.DisableNavigationMenuCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.disableNavigationMenu();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Opens the dialog once per call. While detached, each call queues its own command.
     */
    @Override
    public void showCarConditionDialog() {
        online.lanvavex.app.presentation.view.MapView$$State.ShowCarConditionDialogCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowCarConditionDialogCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showCarConditionDialog();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The payment page URI is captured in the command at call time and delivered exactly once.
     */
    @Override
    public void showAttachCardScreen(String paymentPageUri) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowAttachCardScreenCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowAttachCardScreenCommand(paymentPageUri);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showAttachCardScreen(paymentPageUri);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * No arguments. Delivered once to current views or held for the next attach, then removed.
     */
    @Override
    public void attachCardSuccess() {
        online.lanvavex.app.presentation.view.MapView$$State.AttachCardSuccessCommand command = new online.lanvavex.app.presentation.view.MapView$$State.AttachCardSuccessCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.attachCardSuccess();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleStrategy keeps the last isLoading value for replay. For example, true then
     * false leaves one command holding false.
     */
    @Override
    public void showMapLoading(boolean isLoading) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowMapLoadingCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowMapLoadingCommand(isLoading);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showMapLoading(isLoading);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The URL is captured at call time. The page is opened once and not reopened for views that
     * attach later.
     */
    @Override
    public void showPersonalAccountPage(String personalAccountUrl) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowPersonalAccountPageCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowPersonalAccountPageCommand(personalAccountUrl);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showPersonalAccountPage(personalAccountUrl);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The flag goes to the views once. A view attaching after delivery does not get it replayed.
     */
    @Override
    public void showTechMenu(boolean isNeedShow) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowTechMenuCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowTechMenuCommand(isNeedShow);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showTechMenu(isNeedShow);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Showing and hiding the timer are separate one-execution commands. While detached, a show
     * then a hide both queue, and replay show first, then hide.
     */
    @Override
    public void showFreeBookTimer(OrderData orderData) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowFreeBookTimerCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowFreeBookTimerCommand(orderData);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showFreeBookTimer(orderData);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Order and branding info are stored together so that both reach the view in one call.
     * Delivered once.
     */
    @Override
    public void showOverrun(OrderData order, BrandingInfo brandingInfo) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowOverrunCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowOverrunCommand(order, brandingInfo);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showOverrun(order, brandingInfo);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Takes only the branding info. Queued separately from showOverrun, so a show and a hide made
     * while detached replay in call order.
     */
    @Override
    public void hideOverrun(BrandingInfo brandingInfo) {
        online.lanvavex.app.presentation.view.MapView$$State.HideOverrunCommand command = new online.lanvavex.app.presentation.view.MapView$$State.HideOverrunCommand(brandingInfo);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.hideOverrun(brandingInfo);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The rent report is captured by reference and delivered once. A later attach does not show
     * the screen again.
     */
    @Override
    public void showOrderCompleteScreen(RentReport rentReport) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowOrderCompleteScreenCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowOrderCompleteScreenCommand(rentReport);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showOrderCompleteScreen(rentReport);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Opens the rating dialog once per call, or once per queued call when delivered on attach.
     */
    @Override
    public void showRatePickDialog() {
        online.lanvavex.app.presentation.view.MapView$$State.ShowRatePickDialogCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowRatePickDialogCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showRatePickDialog();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Both ints are forwarded as given. The AlertCode and AlertType annotations do not restrict
     * the values at run time.
     */
    @Override
    public void showAlert(@online.lanvavex.app.presentation.view.MapView.AlertCode int messageCode, @online.lanvavex.app.presentation.view.MapView.AlertType int type) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowAlertCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowAlertCommand(messageCode, type);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showAlert(messageCode, type);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The String overload uses ShowAlert1Command, a class separate from ShowAlertCommand, so both
     * kinds of alert can be queued side by side.
     */
    @Override
    public void showAlert(String message) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowAlert1Command command = new online.lanvavex.app.presentation.view.MapView$$State.ShowAlert1Command(message);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showAlert(message);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * All three values are captured at call time and passed on together. One-execution, so nothing
     * is replayed after delivery.
     */
    @Override
    public void showCheckDocumentsDialog(CarData carData, String supportPhoneNumber, String telegramContact) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowCheckDocumentsDialogCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowCheckDocumentsDialogCommand(carData, supportPhoneNumber, telegramContact);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showCheckDocumentsDialog(carData, supportPhoneNumber, telegramContact);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Message and payment URI are carried in one command and shown once.
     */
    @Override
    public void showNoCardsAlert(String message, String paymentUri) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowNoCardsAlertCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowNoCardsAlertCommand(message, paymentUri);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showNoCardsAlert(message, paymentUri);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Each message is delivered once. Messages sent while detached accumulate and are shown in
     * order on attach; for example, "a" then "b" produces two calls.
     */
    @Override
    public void showMessage(String message) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowMessageCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowMessageCommand(message);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showMessage(message);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Only the latest loading flag is kept. For example, showLoading(true) then showLoading(false)
     * while detached leaves one command, and an attaching view receives false.
     */
    @Override
    public void showLoading(boolean isNeedShow) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowLoadingCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowLoadingCommand(isNeedShow);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showLoading(isNeedShow);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The flag is delivered once and is not replayed to later views.
     */
    @Override
    public void enableBetaFunctions(boolean isEnabled) {
        online.lanvavex.app.presentation.view.MapView$$State.EnableBetaFunctionsCommand command = new online.lanvavex.app.presentation.view.MapView$$State.EnableBetaFunctionsCommand(isEnabled);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.enableBetaFunctions(isEnabled);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Opens the refueling screen once per call.
     */
    @Override
    public void showRefuelingScreen() {
        online.lanvavex.app.presentation.view.MapView$$State.ShowRefuelingScreenCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowRefuelingScreenCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showRefuelingScreen();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * One-execution. Unlike showMapLoading, the visibility flag is not kept for views that attach
     * after delivery.
     */
    @Override
    public void showTaxiButton(boolean isNeedShow) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowTaxiButtonCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowTaxiButtonCommand(isNeedShow);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showTaxiButton(isNeedShow);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleStrategy keeps only the newest control state. For example, BOOK then DRIVE
     * leaves one command holding DRIVE for replay.
     */
    @Override
    public void setBluetoothControlState(@online.lanvavex.app.presentation.view.MapView.ControlStateCode int state) {
        online.lanvavex.app.presentation.view.MapView$$State.SetBluetoothControlStateCommand command = new online.lanvavex.app.presentation.view.MapView$$State.SetBluetoothControlStateCommand(state);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.setBluetoothControlState(state);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The error code is an unannotated int forwarded as given, once.
     */
    @Override
    public void showCarBluetoothError(int errorCode) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowCarBluetoothErrorCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowCarBluetoothErrorCommand(errorCode);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showCarBluetoothError(errorCode);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The permission request goes out once. Several calls while detached queue several requests.
     */
    @Override
    public void requestBluetoothPermission() {
        online.lanvavex.app.presentation.view.MapView$$State.RequestBluetoothPermissionCommand command = new online.lanvavex.app.presentation.view.MapView$$State.RequestBluetoothPermissionCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.requestBluetoothPermission();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The location request goes out once per call, or once per queued call on attach.
     */
    @Override
    public void requestEnableLocation() {
        online.lanvavex.app.presentation.view.MapView$$State.RequestEnableLocationCommand command = new online.lanvavex.app.presentation.view.MapView$$State.RequestEnableLocationCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.requestEnableLocation();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The car list replaces any earlier queued list, so an attaching view gets only the newest.
     * The list is held by reference, so changes made to it before replay are visible to the view.
     */
    @Override
    public void refreshCars(List<CarData> cars) {
        online.lanvavex.app.presentation.view.MapView$$State.RefreshCarsCommand command = new online.lanvavex.app.presentation.view.MapView$$State.RefreshCarsCommand(cars);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.refreshCars(cars);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Only the most recent places list stays queued for replay.
     */
    @Override
    public void refreshPlaces(List<Place> markers) {
        online.lanvavex.app.presentation.view.MapView$$State.RefreshPlacesCommand command = new online.lanvavex.app.presentation.view.MapView$$State.RefreshPlacesCommand(markers);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.refreshPlaces(markers);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Only the most recent drive-zone list stays queued for replay.
     */
    @Override
    public void refreshDriveZones(List<Zone> zones) {
        online.lanvavex.app.presentation.view.MapView$$State.RefreshDriveZonesCommand command = new online.lanvavex.app.presentation.view.MapView$$State.RefreshDriveZonesCommand(zones);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.refreshDriveZones(zones);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Both lists travel in one command. A newer call replaces the whole queued pair, not just one
     * list.
     */
    @Override
    public void refreshRentEndZones(List<Zone> rentEndZones, List<Zone> forbiddenZones) {
        online.lanvavex.app.presentation.view.MapView$$State.RefreshRentEndZonesCommand command = new online.lanvavex.app.presentation.view.MapView$$State.RefreshRentEndZonesCommand(rentEndZones, forbiddenZones);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.refreshRentEndZones(rentEndZones, forbiddenZones);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Only the most recent fuel-station list is kept for replay.
     */
    @Override
    public void refreshFuelStation(List<FuelStationData> zones) {
        online.lanvavex.app.presentation.view.MapView$$State.RefreshFuelStationCommand command = new online.lanvavex.app.presentation.view.MapView$$State.RefreshFuelStationCommand(zones);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.refreshFuelStation(zones);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The route is drawn once. It is not replayed when a view attaches after delivery.
     */
    @Override
    public void showWalkRoute(Route route) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowWalkRouteCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowWalkRouteCommand(route);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showWalkRoute(route);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The camera move happens once per call. Calls queued while detached replay in order, so the
     * last one decides where the camera ends.
     */
    @Override
    public void focusArea(List<Coordinates> coordinates) {
        online.lanvavex.app.presentation.view.MapView$$State.FocusAreaCommand command = new online.lanvavex.app.presentation.view.MapView$$State.FocusAreaCommand(coordinates);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.focusArea(coordinates);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * One-execution, like focusArea. Each queued call replays once on attach.
     */
    @Override
    public void focusInitial(List<Coordinates> coordinates) {
        online.lanvavex.app.presentation.view.MapView$$State.FocusInitialCommand command = new online.lanvavex.app.presentation.view.MapView$$State.FocusInitialCommand(coordinates);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.focusInitial(coordinates);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Route coordinates are passed through as given, once.
     */
    @Override
    public void focusRoute(List<Coordinates> coordinates) {
        online.lanvavex.app.presentation.view.MapView$$State.FocusRouteCommand command = new online.lanvavex.app.presentation.view.MapView$$State.FocusRouteCommand(coordinates);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.focusRoute(coordinates);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Coordinates and zoom level are stored together and delivered once.
     */
    @Override
    public void focusPoint(Coordinates coordinates, AbstractMapView.ZoomLevel zoomLevel) {
        online.lanvavex.app.presentation.view.MapView$$State.FocusPointCommand command = new online.lanvavex.app.presentation.view.MapView$$State.FocusPointCommand(coordinates, zoomLevel);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.focusPoint(coordinates, zoomLevel);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The float zoom is forwarded once and not kept for later views.
     */
    @Override
    public void setMapZoom(float userMapZoomLevel) {
        online.lanvavex.app.presentation.view.MapView$$State.SetMapZoomCommand command = new online.lanvavex.app.presentation.view.MapView$$State.SetMapZoomCommand(userMapZoomLevel);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.setMapZoom(userMapZoomLevel);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The string list is passed by reference and delivered once.
     */
    @Override
    public void showCarsWithFilters(List<String> cars) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowCarsWithFiltersCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowCarsWithFiltersCommand(cars);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showCarsWithFilters(cars);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The id is forwarded once per call.
     */
    @Override
    public void logBook(String id) {
        online.lanvavex.app.presentation.view.MapView$$State.LogBookCommand command = new online.lanvavex.app.presentation.view.MapView$$State.LogBookCommand(id);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.logBook(id);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Delivered once. A stop issued while detached reaches the next attached view.
     */
    @Override
    public void stopTimer() {
        online.lanvavex.app.presentation.view.MapView$$State.StopTimerCommand command = new online.lanvavex.app.presentation.view.MapView$$State.StopTimerCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.stopTimer();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Separate command class from stopTimer, so each stop call is queued and delivered on its own.
     */
    @Override
    public void stopDriveTimer() {
        online.lanvavex.app.presentation.view.MapView$$State.StopDriveTimerCommand command = new online.lanvavex.app.presentation.view.MapView$$State.StopDriveTimerCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.stopDriveTimer();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Stop call delivered once, like the other stop methods.
     */
    @Override
    public void stopChronometer() {
        online.lanvavex.app.presentation.view.MapView$$State.StopChronometerCommand command = new online.lanvavex.app.presentation.view.MapView$$State.StopChronometerCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.stopChronometer();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Cities, global settings and the repository are captured together. One-execution, so the
     * configuration is not replayed to a view that attaches after delivery.
     */
    @Override
    public void setMapConfig(List<MapPresenterKt.City> cities, Global global, ConfigRepository configRepository) {
        online.lanvavex.app.presentation.view.MapView$$State.SetMapConfigCommand command = new online.lanvavex.app.presentation.view.MapView$$State.SetMapConfigCommand(cities, global, configRepository);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.setMapConfig(cities, global, configRepository);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The selected car is forwarded once. It is not kept in the queue after delivery.
     */
    @Override
    public void setSelectedCar(CarData selectedCar) {
        online.lanvavex.app.presentation.view.MapView$$State.SetSelectedCarCommand command = new online.lanvavex.app.presentation.view.MapView$$State.SetSelectedCarCommand(selectedCar);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.setSelectedCar(selectedCar);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The callback is stored with the URL and handed to each view. If the call happens while
     * detached, the callback is held in the queue until the next attach.
     */
    @Override
    public void showUrl(String url, Function0<Unit> onDismiss) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowUrlCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowUrlCommand(url, onDismiss);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showUrl(url, onDismiss);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * No arguments. Delivered once.
     */
    @Override
    public void showCorporateTariffInDrawer() {
        online.lanvavex.app.presentation.view.MapView$$State.ShowCorporateTariffInDrawerCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowCorporateTariffInDrawerCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showCorporateTariffInDrawer();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The show flag is forwarded once and not replayed.
     */
    @Override
    public void showCorporateTariffInCard(boolean show) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowCorporateTariffInCardCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowCorporateTariffInCardCommand(show);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showCorporateTariffInCard(show);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The hide call reaches current views once.
     */
    @Override
    public void hideTariffLabels() {
        online.lanvavex.app.presentation.view.MapView$$State.HideTariffLabelsCommand command = new online.lanvavex.app.presentation.view.MapView$$State.HideTariffLabelsCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.hideTariffLabels();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Switching labels is delivered once. Corporate and personal switches are separate classes, so
     * while detached they replay in call order.
     */
    @Override
    public void switchToCorporateTariffLabel() {
        online.lanvavex.app.presentation.view.MapView$$State.SwitchToCorporateTariffLabelCommand command = new online.lanvavex.app.presentation.view.MapView$$State.SwitchToCorporateTariffLabelCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.switchToCorporateTariffLabel();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The counterpart switch. If both are queued, the one called last runs last on attach.
     */
    @Override
    public void switchToPersonalTariffLabel() {
        online.lanvavex.app.presentation.view.MapView$$State.SwitchToPersonalTariffLabelCommand command = new online.lanvavex.app.presentation.view.MapView$$State.SwitchToPersonalTariffLabelCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.switchToPersonalTariffLabel();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Opens the debt dialog once per call.
     */
    @Override
    public void showDebtDialog() {
        online.lanvavex.app.presentation.view.MapView$$State.ShowDebtDialogCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowDebtDialogCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showDebtDialog();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The pin string is captured and delivered once.
     */
    @Override
    public void showPinScreen(String pin) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowPinScreenCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowPinScreenCommand(pin);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showPinScreen(pin);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * One-execution notification, held for the next attach if issued while detached.
     */
    @Override
    public void onAfterFinishRent() {
        online.lanvavex.app.presentation.view.MapView$$State.OnAfterFinishRentCommand command = new online.lanvavex.app.presentation.view.MapView$$State.OnAfterFinishRentCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.onAfterFinishRent();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Delivered once. Start and finish notifications queued while detached replay in call order.
     */
    @Override
    public void onAfterStartRent() {
        online.lanvavex.app.presentation.view.MapView$$State.OnAfterStartRentCommand command = new online.lanvavex.app.presentation.view.MapView$$State.OnAfterStartRentCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.onAfterStartRent();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The enabled flag is forwarded once.
     */
    @Override
    public void switchInsuranceButton(boolean isEnabled) {
        online.lanvavex.app.presentation.view.MapView$$State.SwitchInsuranceButtonCommand command = new online.lanvavex.app.presentation.view.MapView$$State.SwitchInsuranceButtonCommand(isEnabled);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.switchInsuranceButton(isEnabled);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Unlike showLoading, this loading flag uses the one-execution strategy and is not replayed
     * after delivery.
     */
    @Override
    public void showLoadingDialog(boolean isNeedShow) {
        online.lanvavex.app.presentation.view.MapView$$State.ShowLoadingDialogCommand command = new online.lanvavex.app.presentation.view.MapView$$State.ShowLoadingDialogCommand(isNeedShow);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.showLoadingDialog(isNeedShow);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The button model is passed by reference and delivered once.
     */
    @Override
    public void displayInfoButton(MagicButton magicButton) {
        online.lanvavex.app.presentation.view.MapView$$State.DisplayInfoButtonCommand command = new online.lanvavex.app.presentation.view.MapView$$State.DisplayInfoButtonCommand(magicButton);
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.displayInfoButton(magicButton);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The hide is delivered once. A display then a hide queued while detached replay in that
     * order.
     */
    @Override
    public void hideInfoButton() {
        online.lanvavex.app.presentation.view.MapView$$State.HideInfoButtonCommand command = new online.lanvavex.app.presentation.view.MapView$$State.HideInfoButtonCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.hideInfoButton();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Lock and unlock are separate one-execution commands. Queued calls replay in call order, so
     * the last one decides the drawer's state on attach.
     */
    @Override
    public void lockDrawer() {
        online.lanvavex.app.presentation.view.MapView$$State.LockDrawerCommand command = new online.lanvavex.app.presentation.view.MapView$$State.LockDrawerCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.lockDrawer();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The counterpart of lockDrawer, also delivered once per call.
     */
    @Override
    public void unlockDrawer() {
        online.lanvavex.app.presentation.view.MapView$$State.UnlockDrawerCommand command = new online.lanvavex.app.presentation.view.MapView$$State.UnlockDrawerCommand();
        mViewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (online.lanvavex.app.presentation.view.MapView view : mViews) {
            view.unlockDrawer();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Every command below is a non-static inner class, so it also keeps a reference to this state
     * object. Its apply method repeats the original call on one view when the queue is replayed.
     */
    public class HideQrCodeButtonCommand extends ViewCommand<MapView> {
        HideQrCodeButtonCommand() {
            // The tag string is stored on the command. The two strategies used in this class
            // decide by command class, not tag, so commands that share a tag stay distinct.
            super("hideQrCodeButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.hideQrCodeButton();
        }
    }

    /**
     * Separate class from HideQrCodeButtonCommand, which is why AddToEndSingleStrategy can keep
     * one of each.
     */
    public class ShowQrCodeButtonCommand extends ViewCommand<MapView> {
        ShowQrCodeButtonCommand() {
            super("showQrCodeButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showQrCodeButton();
        }
    }

    /**
     * apply is called once: either during the live loop or when a pending command is replayed on
     * attach.
     */
    public class ShowQrReaderCommand extends ViewCommand<MapView> {
        ShowQrReaderCommand() {
            super("showQrReader", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showQrReader();
        }
    }

    /**
     * Stays queued after delivery, so apply runs again for each newly attached view.
     */
    public class DisableFuelStationsButtonCommand extends ViewCommand<MapView> {
        DisableFuelStationsButtonCommand() {
            super("disableFuelStationsButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.disableFuelStationsButton();
        }
    }

    /**
     * Removed from the queue once applied.
     */
    public class ShowLoginScreenCommand extends ViewCommand<MapView> {
        ShowLoginScreenCommand() {
            super("showLoginScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showLoginScreen();
        }
    }

    /**
     * Holds the user data captured when refreshUserData was called.
     */
    public class RefreshUserDataCommand extends ViewCommand<MapView> {
        /**
         * final and public. Replay uses the reference captured at call time, and because the
         * object is not copied, later changes to it appear on replay.
         */
        public final UserData userData;

        RefreshUserDataCommand(UserData userData) {
            super("refreshUserData", AddToEndSingleStrategy.class);
            this.userData = userData;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.refreshUserData(userData);
        }
    }

    /**
     * Carries the branding info for a single delivery.
     */
    public class SetupBrandingInfoCommand extends ViewCommand<MapView> {
        public final BrandingInfo brandingInfo;

        SetupBrandingInfoCommand(BrandingInfo brandingInfo) {
            // One-execution, unlike RefreshUserDataCommand, so delivered branding is not applied
            // to later views.
            super("setupBrandingInfo", OneExecutionStateStrategy.class);
            this.brandingInfo = brandingInfo;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.setupBrandingInfo(brandingInfo);
        }
    }

    /**
     * No state. It exists only to repeat the warning call.
     */
    public class ShowNegativeBalanceWarningCommand extends ViewCommand<MapView> {
        ShowNegativeBalanceWarningCommand() {
            super("showNegativeBalanceWarning", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showNegativeBalanceWarning();
        }
    }

    /**
     * No state. Repeats the penalty dialog call once.
     */
    public class ShowPenaltyDialogCommand extends ViewCommand<MapView> {
        ShowPenaltyDialogCommand() {
            super("showPenaltyDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showPenaltyDialog();
        }
    }

    /**
     * Carries the refresh button flag for one delivery.
     */
    public class ShowRefreshButtonCommand extends ViewCommand<MapView> {
        public final boolean isNeedShow;

        ShowRefreshButtonCommand(boolean isNeedShow) {
            super("showRefreshButton", OneExecutionStateStrategy.class);
            this.isNeedShow = isNeedShow;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showRefreshButton(isNeedShow);
        }
    }

    /**
     * Carries the connectivity flag. Replaced in the queue by each newer command of this class.
     */
    public class ShowNetworkStateCommand extends ViewCommand<MapView> {
        public final boolean isConnected;

        ShowNetworkStateCommand(boolean isConnected) {
            super("showNetworkState", AddToEndSingleStrategy.class);
            this.isConnected = isConnected;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showNetworkState(isConnected);
        }
    }

    /**
     * Holds the order passed to hideFreeBookTimer.
     */
    public class HideFreeBookTimerCommand extends ViewCommand<MapView> {
        public final OrderData orderData;

        HideFreeBookTimerCommand(OrderData orderData) {
            super("hideFreeBookTimer", OneExecutionStateStrategy.class);
            this.orderData = orderData;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.hideFreeBookTimer(orderData);
        }
    }

    /**
     * Holds both arguments of redrawRateData so replay passes the same pair.
     */
    public class RedrawRateDataCommand extends ViewCommand<MapView> {
        public final BrandingInfo brandingInfo;
        public final CarData car;

        RedrawRateDataCommand(BrandingInfo brandingInfo, CarData car) {
            super("redrawRateData", OneExecutionStateStrategy.class);
            this.brandingInfo = brandingInfo;
            this.car = car;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.redrawRateData(brandingInfo, car);
        }
    }

    /**
     * Stores the three ints exactly as received. No range is enforced here.
     */
    public class ShowConfirmDialogCommand extends ViewCommand<MapView> {
        public final int confirmMessageCode;
        public final int bluetoothState;
        public final int freeBookMinutes;

        ShowConfirmDialogCommand(int confirmMessageCode, int bluetoothState, int freeBookMinutes) {
            super("showConfirmDialog", OneExecutionStateStrategy.class);
            this.confirmMessageCode = confirmMessageCode;
            this.bluetoothState = bluetoothState;
            this.freeBookMinutes = freeBookMinutes;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showConfirmDialog(confirmMessageCode, bluetoothState, freeBookMinutes);
        }
    }

    /**
     * Holds the car whose fuel info is shown.
     */
    public class UpdateCarFuelInfoCommand extends ViewCommand<MapView> {
        public final CarData carData;

        UpdateCarFuelInfoCommand(CarData carData) {
            super("updateCarFuelInfo", OneExecutionStateStrategy.class);
            this.carData = carData;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.updateCarFuelInfo(carData);
        }
    }

    /**
     * Two-argument selectCar command. Shares its tag with SelectCar1Command but is a distinct
     * class.
     */
    public class SelectCarCommand extends ViewCommand<MapView> {
        public final BrandingInfo brandingInfo;
        public final CarData car;

        SelectCarCommand(BrandingInfo brandingInfo, CarData car) {
            super("selectCar", OneExecutionStateStrategy.class);
            this.brandingInfo = brandingInfo;
            this.car = car;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.selectCar(brandingInfo, car);
        }
    }

    /**
     * Three-argument selectCar command, holding the zoom flag as well.
     */
    public class SelectCar1Command extends ViewCommand<MapView> {
        public final BrandingInfo brandingInfo;
        public final CarData car;
        public final boolean zoom;

        SelectCar1Command(BrandingInfo brandingInfo, CarData car, boolean zoom) {
            super("selectCar", OneExecutionStateStrategy.class);
            this.brandingInfo = brandingInfo;
            this.car = car;
            this.zoom = zoom;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.selectCar(brandingInfo, car, zoom);
        }
    }

    /**
     * Holds the selected station for one delivery.
     */
    public class SelectFuelStationCommand extends ViewCommand<MapView> {
        public final FuelStationData fuelStationData;

        SelectFuelStationCommand(FuelStationData fuelStationData) {
            super("selectFuelStation", OneExecutionStateStrategy.class);
            this.fuelStationData = fuelStationData;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.selectFuelStation(fuelStationData);
        }
    }

    /**
     * No state. Removed after the menu is disabled once.
     */
    public class DisableNavigationMenuCommand extends ViewCommand<MapView> {
        DisableNavigationMenuCommand() {
            super("disableNavigationMenu", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.disableNavigationMenu();
        }
    }

    /**
     * No state. Repeats the condition dialog call.
     */
    public class ShowCarConditionDialogCommand extends ViewCommand<MapView> {
        ShowCarConditionDialogCommand() {
            super("showCarConditionDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showCarConditionDialog();
        }
    }

    /**
     * Holds the payment page URI.
     */
    public class ShowAttachCardScreenCommand extends ViewCommand<MapView> {
        public final String paymentPageUri;

        ShowAttachCardScreenCommand(String paymentPageUri) {
            super("showAttachCardScreen", OneExecutionStateStrategy.class);
            this.paymentPageUri = paymentPageUri;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showAttachCardScreen(paymentPageUri);
        }
    }

    /**
     * No state. Delivered once.
     */
    public class AttachCardSuccessCommand extends ViewCommand<MapView> {
        AttachCardSuccessCommand() {
            super("attachCardSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.attachCardSuccess();
        }
    }

    /**
     * Carries isLoading. Only the newest instance stays queued.
     */
    public class ShowMapLoadingCommand extends ViewCommand<MapView> {
        public final boolean isLoading;

        ShowMapLoadingCommand(boolean isLoading) {
            super("showMapLoading", AddToEndSingleStrategy.class);
            this.isLoading = isLoading;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showMapLoading(isLoading);
        }
    }

    /**
     * Holds the personal account URL.
     */
    public class ShowPersonalAccountPageCommand extends ViewCommand<MapView> {
        public final String personalAccountUrl;

        ShowPersonalAccountPageCommand(String personalAccountUrl) {
            super("showPersonalAccountPage", OneExecutionStateStrategy.class);
            this.personalAccountUrl = personalAccountUrl;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showPersonalAccountPage(personalAccountUrl);
        }
    }

    /**
     * Holds the tech menu flag.
     */
    public class ShowTechMenuCommand extends ViewCommand<MapView> {
        public final boolean isNeedShow;

        ShowTechMenuCommand(boolean isNeedShow) {
            super("showTechMenu", OneExecutionStateStrategy.class);
            this.isNeedShow = isNeedShow;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showTechMenu(isNeedShow);
        }
    }

    /**
     * Holds the order for the timer start.
     */
    public class ShowFreeBookTimerCommand extends ViewCommand<MapView> {
        public final OrderData orderData;

        ShowFreeBookTimerCommand(OrderData orderData) {
            super("showFreeBookTimer", OneExecutionStateStrategy.class);
            this.orderData = orderData;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showFreeBookTimer(orderData);
        }
    }

    /**
     * Holds order and branding for one overrun display.
     */
    public class ShowOverrunCommand extends ViewCommand<MapView> {
        public final OrderData order;
        public final BrandingInfo brandingInfo;

        ShowOverrunCommand(OrderData order, BrandingInfo brandingInfo) {
            super("showOverrun", OneExecutionStateStrategy.class);
            this.order = order;
            this.brandingInfo = brandingInfo;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showOverrun(order, brandingInfo);
        }
    }

    /**
     * Holds the branding passed to hideOverrun.
     */
    public class HideOverrunCommand extends ViewCommand<MapView> {
        public final BrandingInfo brandingInfo;

        HideOverrunCommand(BrandingInfo brandingInfo) {
            super("hideOverrun", OneExecutionStateStrategy.class);
            this.brandingInfo = brandingInfo;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.hideOverrun(brandingInfo);
        }
    }

    /**
     * Holds the rent report.
     */
    public class ShowOrderCompleteScreenCommand extends ViewCommand<MapView> {
        public final RentReport rentReport;

        ShowOrderCompleteScreenCommand(RentReport rentReport) {
            super("showOrderCompleteScreen", OneExecutionStateStrategy.class);
            this.rentReport = rentReport;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showOrderCompleteScreen(rentReport);
        }
    }

    /**
     * No state. Opens the rating dialog on apply.
     */
    public class ShowRatePickDialogCommand extends ViewCommand<MapView> {
        ShowRatePickDialogCommand() {
            super("showRatePickDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showRatePickDialog();
        }
    }

    /**
     * Holds the int code and alert type. The field is named alertType while the outer parameter is
     * named type.
     */
    public class ShowAlertCommand extends ViewCommand<MapView> {
        public final int messageCode;
        public final int alertType;

        ShowAlertCommand(int messageCode, int alertType) {
            super("showAlert", OneExecutionStateStrategy.class);
            this.messageCode = messageCode;
            this.alertType = alertType;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showAlert(messageCode, alertType);
        }
    }

    /**
     * String form of showAlert. Shares the showAlert tag but is a separate class.
     */
    public class ShowAlert1Command extends ViewCommand<MapView> {
        public final String message;

        ShowAlert1Command(String message) {
            super("showAlert", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showAlert(message);
        }
    }

    /**
     * Holds car, support phone and contact together.
     */
    public class ShowCheckDocumentsDialogCommand extends ViewCommand<MapView> {
        public final CarData carData;
        public final String supportPhoneNumber;
        public final String telegramContact;

        ShowCheckDocumentsDialogCommand(CarData carData, String supportPhoneNumber, String telegramContact) {
            super("showCheckDocumentsDialog", OneExecutionStateStrategy.class);
            this.carData = carData;
            this.supportPhoneNumber = supportPhoneNumber;
            this.telegramContact = telegramContact;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showCheckDocumentsDialog(carData, supportPhoneNumber, telegramContact);
        }
    }

    /**
     * Holds message and payment URI.
     */
    public class ShowNoCardsAlertCommand extends ViewCommand<MapView> {
        public final String message;
        public final String paymentUri;

        ShowNoCardsAlertCommand(String message, String paymentUri) {
            super("showNoCardsAlert", OneExecutionStateStrategy.class);
            this.message = message;
            this.paymentUri = paymentUri;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showNoCardsAlert(message, paymentUri);
        }
    }

    /**
     * Holds one message. Several instances can be queued at once.
     */
    public class ShowMessageCommand extends ViewCommand<MapView> {
        public final String message;

        ShowMessageCommand(String message) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showMessage(message);
        }
    }

    /**
     * Carries the loading flag. Only the newest instance stays queued.
     */
    public class ShowLoadingCommand extends ViewCommand<MapView> {
        public final boolean isNeedShow;

        ShowLoadingCommand(boolean isNeedShow) {
            super("showLoading", AddToEndSingleStrategy.class);
            this.isNeedShow = isNeedShow;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showLoading(isNeedShow);
        }
    }

    /**
     * Holds the beta flag.
     */
    public class EnableBetaFunctionsCommand extends ViewCommand<MapView> {
        public final boolean isEnabled;

        EnableBetaFunctionsCommand(boolean isEnabled) {
            super("enableBetaFunctions", OneExecutionStateStrategy.class);
            this.isEnabled = isEnabled;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.enableBetaFunctions(isEnabled);
        }
    }

    /**
     * No state.
     */
    public class ShowRefuelingScreenCommand extends ViewCommand<MapView> {
        ShowRefuelingScreenCommand() {
            super("showRefuelingScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showRefuelingScreen();
        }
    }

    /**
     * Holds the taxi button flag.
     */
    public class ShowTaxiButtonCommand extends ViewCommand<MapView> {
        public final boolean isNeedShow;

        ShowTaxiButtonCommand(boolean isNeedShow) {
            super("showTaxiButton", OneExecutionStateStrategy.class);
            this.isNeedShow = isNeedShow;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showTaxiButton(isNeedShow);
        }
    }

    /**
     * Holds the control state int. Only the newest instance stays queued.
     */
    public class SetBluetoothControlStateCommand extends ViewCommand<MapView> {
        public final int state;

        SetBluetoothControlStateCommand(int state) {
            super("setBluetoothControlState", AddToEndSingleStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.setBluetoothControlState(state);
        }
    }

    /**
     * Holds the error code.
     */
    public class ShowCarBluetoothErrorCommand extends ViewCommand<MapView> {
        public final int errorCode;

        ShowCarBluetoothErrorCommand(int errorCode) {
            super("showCarBluetoothError", OneExecutionStateStrategy.class);
            this.errorCode = errorCode;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showCarBluetoothError(errorCode);
        }
    }

    /**
     * No state.
     */
    public class RequestBluetoothPermissionCommand extends ViewCommand<MapView> {
        RequestBluetoothPermissionCommand() {
            super("requestBluetoothPermission", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.requestBluetoothPermission();
        }
    }

    /**
     * No state.
     */
    public class RequestEnableLocationCommand extends ViewCommand<MapView> {
        RequestEnableLocationCommand() {
            super("requestEnableLocation", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.requestEnableLocation();
        }
    }

    /**
     * Holds the car list by reference. Only the newest instance stays queued.
     */
    public class RefreshCarsCommand extends ViewCommand<MapView> {
        public final List<CarData> cars;

        RefreshCarsCommand(List<CarData> cars) {
            super("refreshCars", AddToEndSingleStrategy.class);
            this.cars = cars;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.refreshCars(cars);
        }
    }

    /**
     * Holds the places list. Only the newest instance stays queued.
     */
    public class RefreshPlacesCommand extends ViewCommand<MapView> {
        public final List<Place> markers;

        RefreshPlacesCommand(List<Place> markers) {
            super("refreshPlaces", AddToEndSingleStrategy.class);
            this.markers = markers;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.refreshPlaces(markers);
        }
    }

    /**
     * Holds the drive-zone list. Only the newest instance stays queued.
     */
    public class RefreshDriveZonesCommand extends ViewCommand<MapView> {
        public final List<Zone> zones;

        RefreshDriveZonesCommand(List<Zone> zones) {
            super("refreshDriveZones", AddToEndSingleStrategy.class);
            this.zones = zones;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.refreshDriveZones(zones);
        }
    }

    /**
     * Holds both zone lists. A newer command replaces the pair.
     */
    public class RefreshRentEndZonesCommand extends ViewCommand<MapView> {
        public final List<Zone> rentEndZones;
        public final List<Zone> forbiddenZones;

        RefreshRentEndZonesCommand(List<Zone> rentEndZones, List<Zone> forbiddenZones) {
            super("refreshRentEndZones", AddToEndSingleStrategy.class);
            this.rentEndZones = rentEndZones;
            this.forbiddenZones = forbiddenZones;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.refreshRentEndZones(rentEndZones, forbiddenZones);
        }
    }

    /**
     * Holds the fuel-station list. Only the newest instance stays queued.
     */
    public class RefreshFuelStationCommand extends ViewCommand<MapView> {
        public final List<FuelStationData> zones;

        RefreshFuelStationCommand(List<FuelStationData> zones) {
            super("refreshFuelStation", AddToEndSingleStrategy.class);
            this.zones = zones;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.refreshFuelStation(zones);
        }
    }

    /**
     * Holds the walk route.
     */
    public class ShowWalkRouteCommand extends ViewCommand<MapView> {
        public final Route route;

        ShowWalkRouteCommand(Route route) {
            super("showWalkRoute", OneExecutionStateStrategy.class);
            this.route = route;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showWalkRoute(route);
        }
    }

    /**
     * Holds the coordinates to focus on.
     */
    public class FocusAreaCommand extends ViewCommand<MapView> {
        public final List<Coordinates> coordinates;

        FocusAreaCommand(List<Coordinates> coordinates) {
            super("focusArea", OneExecutionStateStrategy.class);
            this.coordinates = coordinates;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.focusArea(coordinates);
        }
    }

    /**
     * Holds the initial coordinates.
     */
    public class FocusInitialCommand extends ViewCommand<MapView> {
        public final List<Coordinates> coordinates;

        FocusInitialCommand(List<Coordinates> coordinates) {
            super("focusInitial", OneExecutionStateStrategy.class);
            this.coordinates = coordinates;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.focusInitial(coordinates);
        }
    }

    /**
     * Holds the route coordinates.
     */
    public class FocusRouteCommand extends ViewCommand<MapView> {
        public final List<Coordinates> coordinates;

        FocusRouteCommand(List<Coordinates> coordinates) {
            super("focusRoute", OneExecutionStateStrategy.class);
            this.coordinates = coordinates;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.focusRoute(coordinates);
        }
    }

    /**
     * Holds the point and zoom level.
     */
    public class FocusPointCommand extends ViewCommand<MapView> {
        public final Coordinates coordinates;
        public final AbstractMapView.ZoomLevel zoomLevel;

        FocusPointCommand(Coordinates coordinates, AbstractMapView.ZoomLevel zoomLevel) {
            super("focusPoint", OneExecutionStateStrategy.class);
            this.coordinates = coordinates;
            this.zoomLevel = zoomLevel;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.focusPoint(coordinates, zoomLevel);
        }
    }

    /**
     * Holds the float zoom level.
     */
    public class SetMapZoomCommand extends ViewCommand<MapView> {
        public final float userMapZoomLevel;

        SetMapZoomCommand(float userMapZoomLevel) {
            super("setMapZoom", OneExecutionStateStrategy.class);
            this.userMapZoomLevel = userMapZoomLevel;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.setMapZoom(userMapZoomLevel);
        }
    }

    /**
     * Holds the filtered car strings.
     */
    public class ShowCarsWithFiltersCommand extends ViewCommand<MapView> {
        public final List<String> cars;

        ShowCarsWithFiltersCommand(List<String> cars) {
            super("showCarsWithFilters", OneExecutionStateStrategy.class);
            this.cars = cars;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showCarsWithFilters(cars);
        }
    }

    /**
     * Holds the id.
     */
    public class LogBookCommand extends ViewCommand<MapView> {
        public final String id;

        LogBookCommand(String id) {
            super("logBook", OneExecutionStateStrategy.class);
            this.id = id;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.logBook(id);
        }
    }

    /**
     * No state.
     */
    public class StopTimerCommand extends ViewCommand<MapView> {
        StopTimerCommand() {
            super("stopTimer", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.stopTimer();
        }
    }

    /**
     * No state.
     */
    public class StopDriveTimerCommand extends ViewCommand<MapView> {
        StopDriveTimerCommand() {
            super("stopDriveTimer", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.stopDriveTimer();
        }
    }

    /**
     * No state.
     */
    public class StopChronometerCommand extends ViewCommand<MapView> {
        StopChronometerCommand() {
            super("stopChronometer", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.stopChronometer();
        }
    }

    /**
     * Holds all three configuration arguments.
     */
    public class SetMapConfigCommand extends ViewCommand<MapView> {
        public final List<MapPresenterKt.City> cities;
        public final Global global;
        public final ConfigRepository configRepository;

        SetMapConfigCommand(List<MapPresenterKt.City> cities, Global global, ConfigRepository configRepository) {
            super("setMapConfig", OneExecutionStateStrategy.class);
            this.cities = cities;
            this.global = global;
            this.configRepository = configRepository;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.setMapConfig(cities, global, configRepository);
        }
    }

    /**
     * Holds the selected car.
     */
    public class SetSelectedCarCommand extends ViewCommand<MapView> {
        public final CarData selectedCar;

        SetSelectedCarCommand(CarData selectedCar) {
            super("setSelectedCar", OneExecutionStateStrategy.class);
            this.selectedCar = selectedCar;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.setSelectedCar(selectedCar);
        }
    }

    /**
     * Holds the URL and the dismiss callback until it is applied.
     */
    public class ShowUrlCommand extends ViewCommand<MapView> {
        public final String url;
        public final Function0<Unit> onDismiss;

        ShowUrlCommand(String url, Function0<Unit> onDismiss) {
            super("showUrl", OneExecutionStateStrategy.class);
            this.url = url;
            this.onDismiss = onDismiss;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showUrl(url, onDismiss);
        }
    }

    /**
     * No state.
     */
    public class ShowCorporateTariffInDrawerCommand extends ViewCommand<MapView> {
        ShowCorporateTariffInDrawerCommand() {
            super("showCorporateTariffInDrawer", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showCorporateTariffInDrawer();
        }
    }

    /**
     * Holds the card flag.
     */
    public class ShowCorporateTariffInCardCommand extends ViewCommand<MapView> {
        public final boolean show;

        ShowCorporateTariffInCardCommand(boolean show) {
            super("showCorporateTariffInCard", OneExecutionStateStrategy.class);
            this.show = show;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showCorporateTariffInCard(show);
        }
    }

    /**
     * No state.
     */
    public class HideTariffLabelsCommand extends ViewCommand<MapView> {
        HideTariffLabelsCommand() {
            super("hideTariffLabels", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.hideTariffLabels();
        }
    }

    /**
     * No state.
     */
    public class SwitchToCorporateTariffLabelCommand extends ViewCommand<MapView> {
        SwitchToCorporateTariffLabelCommand() {
            super("switchToCorporateTariffLabel", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.switchToCorporateTariffLabel();
        }
    }

    /**
     * No state.
     */
    public class SwitchToPersonalTariffLabelCommand extends ViewCommand<MapView> {
        SwitchToPersonalTariffLabelCommand() {
            super("switchToPersonalTariffLabel", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.switchToPersonalTariffLabel();
        }
    }

    /**
     * No state.
     */
    public class ShowDebtDialogCommand extends ViewCommand<MapView> {
        ShowDebtDialogCommand() {
            super("showDebtDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showDebtDialog();
        }
    }

    /**
     * Holds the pin string until applied.
     */
    public class ShowPinScreenCommand extends ViewCommand<MapView> {
        public final String pin;

        ShowPinScreenCommand(String pin) {
            super("showPinScreen", OneExecutionStateStrategy.class);
            this.pin = pin;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showPinScreen(pin);
        }
    }

    /**
     * No state.
     */
    public class OnAfterFinishRentCommand extends ViewCommand<MapView> {
        OnAfterFinishRentCommand() {
            super("onAfterFinishRent", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.onAfterFinishRent();
        }
    }

    /**
     * No state.
     */
    public class OnAfterStartRentCommand extends ViewCommand<MapView> {
        OnAfterStartRentCommand() {
            super("onAfterStartRent", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.onAfterStartRent();
        }
    }

    /**
     * Holds the insurance flag.
     */
    public class SwitchInsuranceButtonCommand extends ViewCommand<MapView> {
        public final boolean isEnabled;

        SwitchInsuranceButtonCommand(boolean isEnabled) {
            super("switchInsuranceButton", OneExecutionStateStrategy.class);
            this.isEnabled = isEnabled;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.switchInsuranceButton(isEnabled);
        }
    }

    /**
     * Holds the loading dialog flag. One-execution.
     */
    public class ShowLoadingDialogCommand extends ViewCommand<MapView> {
        public final boolean isNeedShow;

        ShowLoadingDialogCommand(boolean isNeedShow) {
            super("showLoadingDialog", OneExecutionStateStrategy.class);
            this.isNeedShow = isNeedShow;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.showLoadingDialog(isNeedShow);
        }
    }

    /**
     * Holds the button model.
     */
    public class DisplayInfoButtonCommand extends ViewCommand<MapView> {
        public final MagicButton magicButton;

        DisplayInfoButtonCommand(MagicButton magicButton) {
            super("displayInfoButton", OneExecutionStateStrategy.class);
            this.magicButton = magicButton;
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.displayInfoButton(magicButton);
        }
    }

    /**
     * No state.
     */
    public class HideInfoButtonCommand extends ViewCommand<MapView> {
        HideInfoButtonCommand() {
            super("hideInfoButton", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.hideInfoButton();
        }
    }

    /**
     * No state.
     */
    public class LockDrawerCommand extends ViewCommand<MapView> {
        LockDrawerCommand() {
            super("lockDrawer", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.lockDrawer();
        }
    }

    /**
     * No state. Last of the command classes; apply repeats unlockDrawer.
     */
    public class UnlockDrawerCommand extends ViewCommand<MapView> {
        UnlockDrawerCommand() {
            super("unlockDrawer", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(online.lanvavex.app.presentation.view.MapView view) {
            view.unlockDrawer();
        }
    }
}
