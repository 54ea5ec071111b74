/*
 * Backs the rate-selection screen: on first attach it sets whether selection is enabled, then
 * loads the available rates and shows them. A resource flag decides whether per-minute rates are
 * dropped before display. buyTicket() buys the chosen rate for the car selected on the map and
 * reports the outcome as a message.
 */
package online.lanvavex.app.presentation.presenter;

import android.content.Context;

import com.arellomobile.mvp.MvpPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import online.lanvavex.app.DataModels.AvailableRates;
import online.lanvavex.app.DataModels.BuyTicketResponse;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.PerMinuteRateData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.R;
import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.net.BackendServiceKt;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.presentation.di.Injector;

public class RateSelectPresenter extends MvpPresenter<RateSelectView> {

    private final RestApi mBackendService;
    private BrandingDataRepository mBrandingDataRepository;
    private LocationService mLocationService;
    /**
     * This is read only for the is_any_time boolean resource in onFirstViewAttach.
     */
    private Context mContext;
    /**
     * This starts true, so rate selection is enabled on first attach until onActSignChange says
     * otherwise.
     */
    private boolean mIsActSigned = true;

    /**
     * The constructor is package-private, so only code in this package, such as its factory, can
     * construct the presenter.
     */
    RateSelectPresenter(RestApi restApi,
                        BrandingDataRepository brandingDataRepository,
                        LocationService locationService,
                        Context context) {
        mBackendService = restApi;
        mBrandingDataRepository = brandingDataRepository;
        mLocationService = locationService;
        mContext = context;
    }

    @Override
    protected void onFirstViewAttach() {
        getViewState().enableRatesSelection(mIsActSigned);

        // Rates are loaded once per presenter, on the first attach. Later attaches rely on the
        // view state replaying showRates or onRatesLoadingError.
        mBackendService.getRates(new RestApi.ResponseCallback<AvailableRates>() {
            @Override
            public void onSuccess(AvailableRates response) {
                // When is_any_time is true, the per-minute rates are stripped from the response
                // before it is shown. Otherwise the response goes through unchanged.
                if (mContext.getResources().getBoolean(R.bool.is_any_time)) {
                    getViewState().showRates(getRatePacks(response));
                } else {
                    getViewState().showRates(response);
                }

            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {
                getViewState().onRatesLoadingError();
            }
        });
    }

    /**
     * Enables rates view panel.
     */
    public void onActSignChange(boolean isChecked) {
        mIsActSigned = isChecked;
        getViewState().enableRatesSelection(mIsActSigned);
    }

    /**
     * Gets Branding Info for UI purposes.
     */
    public BrandingInfo getBranding() {
        return mBrandingDataRepository.getCachedBrandingInfo();
    }

    /**
     * Empties the response's per-minute rate list in place by removing all of its own elements,
     * then returns the same object. The caller's AvailableRates is changed, not copied.
     */
    private AvailableRates getRatePacks(AvailableRates availableRates) {
        ArrayList<PerMinuteRateData> mPerMinuteRates = availableRates.mPerMinuteRates;
        mPerMinuteRates.removeAll(mPerMinuteRates);
        return availableRates;
    }

    public void buyTicket(String rateId) {

        // The car comes from the map presenter's current selection. With no car selected, an empty
        // id is sent.
        CarData data = Injector.getInstance().provideMapComponent().getMapPresenter().mapPresenterKt.getSelectedCar();
        String carId = data != null ? data.getId() : "";

        // The request runs on the io scheduler and its result is delivered on the Android main
        // thread, so the view-state calls below happen on that thread.
        mBackendService.buyTicket(carId, rateId, mLocationService.getLocation())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(compactData -> {
                    if (compactData instanceof BackendServiceKt.Result.Success) {
                        String message = ((BackendServiceKt.Result.Success<BuyTicketResponse>) compactData).getResponse().getResponseData().getMessage();
                        // The view's buyTicket() runs only when the response data reports success,
                        // and it runs before the message. The message is shown in both outcomes.
                        if (((BackendServiceKt.Result.Success<BuyTicketResponse>) compactData).getResponse().getResponseData().isSuccess()) {
                            getViewState().buyTicket();
                        }
                        getViewState().showBuyTicketMessage(message);
                    } else if (compactData instanceof BackendServiceKt.Result.Error) {
                        String message = ((BackendServiceKt.Result.Error) compactData).getMessage();
                        getViewState().showBuyTicketMessage(message);

                    }}, throwable -> {
                    // Stream errors surface the throwable's message, which is null for exceptions
                    // built without one.
                    String message = throwable.getMessage();
                    getViewState().showBuyTicketMessage(message);
                });
    }


}
