/*
 * Runs the refueling screen: on first attach it starts refueling for the car selected on the map
 * and sets the open/close button from the order state. When the order is parked, the button opens
 * the car by starting a rent. When driving, it parks the car, and any other state ends the screen
 * with a no-active-rent notice. Each request shows the loading indicator first, and its
 * onSuccess() and onFail callbacks hide it again.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpPresenter;

import java.util.ArrayList;

import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.RefuelingInfo;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.OrderState;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.CarBookingInteractor;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.view.RefuelingView;

/**
 * Refueling presenter logic class.
 */
public class RefuelingPresenter extends MvpPresenter<RefuelingView> {

    /**
     * The session is read on first attach and on each button click, and its order state decides
     * which request runs.
     */
    private SessionRepository mSessionRepository;
    private BrandingDataRepository mBrandingDataRepository;
    /**
     * Carries out the three car requests: startRefueling, startRent and park.
     */
    private CarBookingInteractor mCarBookingInteractor;

    public RefuelingPresenter(SessionRepository sessionRepository,
                              BrandingDataRepository brandingDataRepository,
                              CarBookingInteractor carBookingInteractor) {
        mCarBookingInteractor = carBookingInteractor;
        mSessionRepository = sessionRepository;
        mBrandingDataRepository = brandingDataRepository;
    }

    public BrandingInfo getBrandingInfo() {
        return mBrandingDataRepository.getCachedBrandingInfo();
    }

    @Override
    protected void onFirstViewAttach() {
        getViewState().showLoading(true);

        // Uses the same lookup as the button handler, taking the map presenter's selected car, or
        // an empty id when none is chosen.
        CarData data = Injector.getInstance().provideMapComponent().getMapPresenter().mapPresenterKt.getSelectedCar();
        String carId = data != null ? data.getId() : "";

        mCarBookingInteractor.startRefueling(carId, new CarBookingInteractor.StartRefuelingCallback() {
            @Override
            public void onSuccess(RefuelingInfo response) {
                // Both callbacks clear the loading indicator before showing the refueling info or
                // the error message text.
                getViewState().showLoading(false);
                getViewState().isShowRefueling(response);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                getViewState().showLoading(false);
                getViewState().showRefuelingError(errorMessage);
            }
        });

        // The button mode is set right away from the order state and does not wait for the
        // refueling callback: CLOSE in Drive, OPEN otherwise.
        if (mSessionRepository.getOrderState() == OrderState.Drive) {
            getViewState().setupOpenCloseButton(RefuelingView.ButtonState.CLOSE);
        } else {
            getViewState().setupOpenCloseButton(RefuelingView.ButtonState.OPEN);
        }
    }

    public void onOpenCloseClick() {
        // Loading is shown before the state check, so every branch, including the no-rent one, has
        // to clear it.
        getViewState().showLoading(true);

        // The order state is read once per click to pick the branch. For example, Park starts a
        // rent, Drive parks the car, and any other state exits.
        OrderState orderState = mSessionRepository.getOrderState();
        if (orderState == OrderState.Park) {

            CarData data = Injector.getInstance().provideMapComponent().getMapPresenter().mapPresenterKt.getSelectedCar();
            String carId = data != null ? data.getId() : "";

            // On success the button switches to mode CLOSE, the Drive mode; on failure it stays
            // at OPEN.
            mCarBookingInteractor.startRent(carId, null, null, new ArrayList<>(), new CarBookingInteractor.CarBookingCallback() {
                @Override
                public void onSuccess() {
                    getViewState().showLoading(false);
                    getViewState().setupOpenCloseButton(RefuelingView.ButtonState.CLOSE);
                    // Success is announced as a toast, while the fallback failure below uses a
                    // dialog.
                    getViewState().showAlert(RefuelingView.AlertCode.OPEN_CAR_SUCCESS, RefuelingView.AlertType.TOAST); //dialog car opened
                }

                @Override
                public void onFail(CarBookingInteractor.ErrorCode errorCode, String errorMessage) {
                    getViewState().showLoading(false);
                    getViewState().setupOpenCloseButton(RefuelingView.ButtonState.OPEN);

                    // These two codes show errorMessage directly. Any other code shows the fixed
                    // OPEN_CAR_FAILED dialog instead of the message.
                    if (errorCode == CarBookingInteractor.ErrorCode.RESPONSE_ERROR_MESSAGE || errorCode == CarBookingInteractor.ErrorCode.REQUEST_NOT_SUCCESS) {
                        getViewState().showAlert(errorMessage);
                    } else {
                        getViewState().showAlert(RefuelingView.AlertCode.OPEN_CAR_FAILED, RefuelingView.AlertType.DIALOG); //dialog car not opened
                    }
                }

                @Override
                public void onSuccess(String responseData) {

                }
            });

        } else if (orderState == OrderState.Drive) {

            CarData data = Injector.getInstance().provideMapComponent().getMapPresenter().mapPresenterKt.getSelectedCar();
            String carId = data != null ? data.getId() : "";

            // Mirror of the open branch: success sets mode OPEN, failure keeps mode CLOSE.
            mCarBookingInteractor.park(carId, new CarBookingInteractor.CarBookingCallback() {
                @Override
                public void onSuccess() {
                    getViewState().showLoading(false);
                    getViewState().setupOpenCloseButton(RefuelingView.ButtonState.OPEN);

                    getViewState().showAlert(RefuelingView.AlertCode.PARK_CAR_SUCCESS, RefuelingView.AlertType.TOAST); //dialog car closed
                }

                @Override
                public void onFail(CarBookingInteractor.ErrorCode errorCode, String errorMessage) {
                    getViewState().showLoading(false);
                    getViewState().setupOpenCloseButton(RefuelingView.ButtonState.CLOSE);

                    // Uses the same split as the open branch: the message for the two response
                    // codes, otherwise the PARK_CAR_FAILED dialog.
                    if (errorCode == CarBookingInteractor.ErrorCode.RESPONSE_ERROR_MESSAGE || errorCode == CarBookingInteractor.ErrorCode.REQUEST_NOT_SUCCESS) {
                        getViewState().showAlert(errorMessage);
                    } else {
                        getViewState().showAlert(RefuelingView.AlertCode.PARK_CAR_FAILED, RefuelingView.AlertType.DIALOG); //dialog car not closed
                    }
                }

                @Override
                public void onSuccess(String responseData) {

                }
            }, new ArrayList<>());
        } else {
            // With no rent in progress, the loading shown at the top is cleared before the notice,
            // then the screen exits without a request.
            getViewState().showLoading(false);
            getViewState().showAlert(RefuelingView.AlertCode.NO_ACTIVE_RENT, RefuelingView.AlertType.TOAST);
            getViewState().exitRefueling();
        }
    }

    public void onExitClick() {
        // cancel refueling
        getViewState().exitRefueling();
    }
}
