package online.lanvavex.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.jakewharton.rxrelay2.BehaviorRelay;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import online.lanvavex.app.Analytics;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.FuelStationData;
import online.lanvavex.app.DataModels.Place;
import online.lanvavex.app.DataModels.TimeSpanStruct;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.Zone;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.PersonalDataActivityLK;
import online.lanvavex.app.R;
import online.lanvavex.app.RateSelector.RateSelectDialogFragment;
import online.lanvavex.app.ServerConnectors.CarPerMinuteRateFetcher;
import online.lanvavex.app.carRejection.RejectCarDialog;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.repository.OrderState;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.presentation.activity.CarReportDialogFragment;
import online.lanvavex.app.presentation.presenter.MapPresenter;
import online.lanvavex.app.presentation.view.ControlState;
import online.lanvavex.app.presentation.view.MapView;
import online.lanvavex.app.widgets.CarCard.CarCardView;
import online.lanvavex.app.widgets.map.AbstractMapView;

public class MapActivity extends BaseLanvavexActivity implements MapView,
		NavigationView.OnNavigationItemSelectedListener,
		CarReportDialogFragment.CarReportInteractionListener, RateSelectDialogFragment.InteractionListener,
		RejectCarDialog.OnStartRentListener,
		RateSelectDialogFragment.OnBuyTicketListener {

	// ----------------------------------------------------------------------------------------------------

	/** Отображение описания тарифов **/
	private TextView _TextRate = null;
	private TextView _TextRateComment = null;
	private TextView _TextRateMeasure = null;
	public CarCardView carCardView;
	public AbstractMapView mMapViewWidget;
	private ImageView _ButtonFuelstation = null;
	public Button _ButtonBookTheCar = null;
	private Button _ButtonOpenCloseCar = null;
	private Button _ButtonBeepHorn = null;
	private Button _ButtonFinishRent = null;

	/**
	 * Выводит текущую стоимость поездки
	 */
	private CarPerMinuteRateFetcher _CarPerMinuteRateFetcher = null;

	public AnalyticAggregator mAnalyticAggregator;
	public MapPresenter mapPresenter;
	public SessionRepository sessionRepository;
	public MapActivityKt mapActivityKt;
	private String bonus;

	// =============================== Lanvavex filter stuff ==========================================

	public List<String> _CarsFilter = new ArrayList<>();
	public Map<String, CarData> carDataList;
	private boolean mIsVisibleFuelStationMarkers;
	public BehaviorRelay<Unit> carFilterUpdates;

	@Override
	public void showNegativeBalanceWarning() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.negative_balance_dialog_title)
				.setIcon(R.drawable.ic_credit_card)
				.setMessage(R.string.negative_balance_dialog_message)
				.setNeutralButton(R.string.next, null)
				.setPositiveButton(R.string.pay_now, (dialog, id) -> {
					Analytics.INSTANCE.event(Analytics.AnalyticsEvent.bankcards_debt_tap, "", 0);
					if (mAnalyticAggregator != null) {
						Bundle params = new Bundle();
						params.putString("indebtedness", "pay");
						mAnalyticAggregator.logEvent("ecommerce_purchase", params);
					}
					mapPresenter.onPayDebtClick();
				})
				.show();
		Log.d("lanvavex", "Show negative balance dialog");
	}

	private Button mapQrButton;


	public void refreshControlsToOrderState(ControlState controlState,
											UserData userData, boolean doStartInspectionImmediately) {
		boolean vezuha = getResources().getBoolean(R.bool.vezuha);
		boolean mangoo = getResources().getBoolean(R.bool.mangoo);
		// With the is_any_time flag, the car card gets user data only when an order with a car
		// exists.
		if (userData != null && userData.getOrder() != null) {
			if (getResources().getBoolean(R.bool.is_any_time) && userData.getOrder().getCar() != null) {
				carCardView.setUserData(userData);
			}
		}

		switch (controlState) {
			case PREVIEW: {
				Log.i("lanvavex", "Set controls state - PREVIEW");
				showIndicators(false);
				showRentButtons(false);

				_ButtonBookTheCar.setText(getString(R.string.action_sign_in_short));
				if (mangoo) {
					mapQrButton.setVisibility(View.VISIBLE);
				}
			}
			break;

			case BOOK:
				Log.i("lanvavex", "Set controls state - BOOK");
				showIndicators(true);
				showRentButtons(true);

				mapActivityKt.setButtonNegative(_ButtonOpenCloseCar);
				_ButtonOpenCloseCar.setVisibility(View.VISIBLE);
				_ButtonOpenCloseCar.setText(getString(R.string.start_the_rent));

				mapActivityKt.setButtonNeutral(_ButtonFinishRent);
				_ButtonFinishRent.setText(getString(R.string.cancel_booking));
				_ButtonFinishRent.setVisibility(View.VISIBLE);
				setupFinishRentButton(userData);

				showBluetoothIndicator(false);
				_ButtonBeepHorn.setText(R.string.beep_horn);

				if (vezuha) {
					_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.advancedColor));
				} else {
					_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.neutralButton));
				}

				if (mangoo) {
					mapQrButton.setVisibility(View.GONE);
				}

				break;

			case PARK:
				Log.i("lanvavex", "Set controls state - PARK");
				showIndicators(true);
				showRentButtons(true);

				mapActivityKt.setButtonNeutral(_ButtonOpenCloseCar);
				_ButtonOpenCloseCar.setText(getString(R.string.open_the_car));

				mapActivityKt.setButtonNegative(_ButtonFinishRent);
				_ButtonFinishRent.setText(getString(R.string.finish_rent));
				_ButtonFinishRent.setVisibility(View.VISIBLE);

				if (vezuha) {
					_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.advancedColor));
				} else {
					_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.neutralButton));
				}

				setupFinishRentButton(userData);

				_ButtonBeepHorn.setText(R.string.beep_horn);

				if (mangoo) {
					mapQrButton.setVisibility(View.GONE);
				}
				break;

			case FREE:
				Log.i("lanvavex", "Set controls state - FREE");
				showIndicators(true);
				showRentButtons(false);

				_ButtonBookTheCar.setText(R.string.book_the_car_now);
				_ButtonBeepHorn.setText(R.string.beep_horn);
				if (mangoo) {
					mapQrButton.setVisibility(View.VISIBLE);
				}
				break;
			case DRIVE:
				showIndicators(true);
				showRentButtons(true);
				if (getResources().getBoolean(R.bool.use_refueling)) {
					Log.i("lanvavex", "Set controls state - DRIVE");
					// кнопка открытия и закрытия
					if (userData.getOrder().getCar().getLockParameters() != null) {
						_ButtonOpenCloseCar.setVisibility(View.GONE);
					} else {
						mapActivityKt.setButtonNeutral(_ButtonOpenCloseCar);
						_ButtonOpenCloseCar.setVisibility(View.VISIBLE);
						_ButtonOpenCloseCar.setText(
								getString(R.string.close_the_car));
					}
					// кнопка для завершения аренды
					mapActivityKt.setButtonNegative(_ButtonFinishRent);
					_ButtonFinishRent.setText(getString(R.string.finish_rent));

					setupFinishRentButton(userData);

					_ButtonBeepHorn.setText(R.string.refueling);
					if (vezuha) {
						_ButtonBeepHorn.setTextColor(
								ContextCompat.getColor(this, R.color.advancedColor)
						);
					} else {
						_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.neutralButton));
					}


				} else {
					Log.i("lanvavex", "Set controls state - DRIVE");
					// кнопка открытия и закрытия
					mapActivityKt.setButtonNeutral(_ButtonOpenCloseCar);
					_ButtonOpenCloseCar.setText(getString(R.string.close_the_car));
					// Cars with model type "ES" or "EP" (any case) hide the close button.
					// getModelType must be non-null here.
					if (userData.getOrder().getCar().getModelType().equalsIgnoreCase("ES") ||
							userData.getOrder().getCar().getModelType().equalsIgnoreCase("EP")) {
						_ButtonOpenCloseCar.setVisibility(View.GONE);
					}
					// кнопка для завершения аренды
					mapActivityKt.setButtonNegative(_ButtonFinishRent);
					_ButtonFinishRent.setText(getString(R.string.finish_rent));
					_ButtonFinishRent.setVisibility(View.VISIBLE);

					setupFinishRentButton(userData);

					showBluetoothIndicator(false);
					_ButtonBeepHorn.setText(R.string.beep_horn);
					if (vezuha) {
						_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.advancedColor));
					} else {
						_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.neutralButton));
					}
				}
				if (mangoo) {
					mapQrButton.setVisibility(View.GONE);
				}
				break;
			case INSPECT:
				// The inspection starts with an empty list only when the caller asks for it. Later
				// refreshes in INSPECT leave the running timer alone.
				if (doStartInspectionImmediately) {
					initInspectCondition(new ArrayList<>());
					mapActivityKt.startInspectionTimer();
				}

				Log.i("lanvavex", "Set controls state - BOOK");
				showIndicators(true);
				showRentButtons(true);

				mapActivityKt.setButtonNegative(_ButtonOpenCloseCar);
				_ButtonOpenCloseCar.setText(getString(R.string.start_the_rent));

				mapActivityKt.setButtonNeutral(_ButtonFinishRent);
				_ButtonFinishRent.setText(getString(R.string.cancel_booking));
				_ButtonFinishRent.setVisibility(View.VISIBLE);

				setupFinishRentButton(userData);

				showBluetoothIndicator(false);
				_ButtonBeepHorn.setText(R.string.beep_horn);
				_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

				setupFinishRentButton(userData);

				showBluetoothIndicator(false);
				_ButtonBeepHorn.setText(R.string.beep_horn);
				// This assignment overrides the colorPrimary set above, so the final text color
				// follows the vezuha flag.
				if (vezuha) {
					_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.advancedColor));
				} else {
					_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.neutralButton));
				}

				if (mangoo) {
					mapQrButton.setVisibility(View.GONE);
				}
				break;
			default:
				// The exception is thrown and caught at once, only so an unknown state is reported
				// to analytics with a stack trace. The controls are left as they were.
				try {
					throw new IllegalStateException("Unexpected ControlStateCode code: "
							+ controlState + "; Occurred in " + MapActivity.this.getClass().getSimpleName()
							+ " refreshControlsToOrderState()");
				} catch (IllegalStateException e) {
					mAnalyticAggregator.logException(e, null);
				}
				break;
		}

	}

	private void setupFinishRentButton(UserData userData)
	{
		// The finish button is dimmed and shows only a toast when the user holds a car ticket and
		// this build disables finishing during a subscription.
		if (userData != null  &&
				userData.getCarTicket() != null &&
				getResources().getBoolean(R.bool.disable_rent_complete_button_during_subscription)
		) {
			_ButtonFinishRent.setAlpha(0.5f);
			_ButtonFinishRent.setOnClickListener(v -> {
				Toast.makeText(
						MapActivity.this,
						getString(R.string.finish_rent_on_subscription_message),
						Toast.LENGTH_SHORT
				).show();
			});
		} else {
			_ButtonFinishRent.setAlpha(1f);
			_ButtonFinishRent.setOnClickListener(v -> {
				// The order state is read at click time, not when the listener is set. Confirm
				// dialog 4 is used while the order is booked and 3 otherwise. This branch
				// dereferences userData and its order without a null check.
				if (userData.getOrder().getState() == OrderState.Book) {
					showConfirmDialog(4, 0, 0);
				} else {
					showConfirmDialog(3, 0, 0);
				}
			});
		}
	}

	@Override
	public void refreshCars(List<CarData> carDatas) {
		mapActivityKt.getCarDatasRelay().accept(carDatas);
		// Exactly one car in the list hides the filters button; zero or several cars show it.
		// Either way, the button is touched only when the presenter allows filters at all.
		if (carDatas.size() != 1) {
			if (mapPresenter.isAllowShowingFiltersButton()) {
				findViewById(R.id.button_filters).setVisibility(View.VISIBLE);
			}
		} else {
			if (mapPresenter.isAllowShowingFiltersButton()) {
				findViewById(R.id.button_filters).setVisibility(View.GONE);
			}
		}
		sortCarsForFilters(carDatas);
	}

	public void sortCarsForFilters(List<CarData> carDatas) {
		Map<String, CarData> carsList = new HashMap<>();
		for (CarData carData : carDatas) {
			// The grouping key is brand, model and partner name with quotes and all spaces
			// removed. "Lada" "Vesta" "Taxi \"X\"" becomes "LadaVestaTaxiX", so spacing and
			// quoting differences fall into the same group.
			String carDataName = (carData.getBrand() + " " + carData.getModel() + " " + carData.getPartnerName())
					.replace("\"", "")
					.replace(" ", "");
			// A repeated key only raises the count on the first car stored under it. Later cars
			// with that key never enter the map, so the filter keeps one representative per group.
			if (carsList.get(carDataName) != null) {
				CarData countedCar = carsList.get(carDataName);
				countedCar.setCount(countedCar.getCount() + 1);
			} else {
				// The first car of a group starts at count 1. Its checked flag is copied from the
				// previous map, so a user's filter choice survives a refresh.
				carData.setCount(1);
				CarData countedCar = carDataList.get(carDataName);
				// Removing the key before re-adding it keeps each key at most once in _CarsFilter
				// across refreshes. Without this, the list would fill with duplicates.
				_CarsFilter.remove(carDataName);
				if (countedCar != null){
					carData.setChecked(countedCar.isChecked());
					if (countedCar.isChecked()) {
						_CarsFilter.add(carDataName);
					}
				} else {
					// A group not seen before is added to the filter, so new car types appear on
					// the map by default.
					_CarsFilter.add(carDataName);
				}
				carsList.put(carDataName, carData);
			}
		}

		// The old map is cleared and then replaced with the new one. Groups that no longer have
		// any car are dropped from the filter state.
		carDataList.clear();
		carDataList = carsList;

		// Subscribers are notified only after carDataList is replaced, so they read the new
		// groups.
		carFilterUpdates.accept(Unit.INSTANCE);
		showCarsWithFilters(_CarsFilter);
	}

	// --- Места заправок, то что справа внизу ---

	/**
	 * Показать кнопку "Места заправок".
	 * <p>
	 * По нажатию маркеры заправок на карте поочерёдно рисуются и убираются.
	 */
	@Override
	public void refreshFuelStation(List<FuelStationData> fuelStationMarkers) {
		_ButtonFuelstation.setVisibility(View.VISIBLE);
		_ButtonFuelstation.setEnabled(true);
		_ButtonFuelstation.setAlpha(0.7f);
		// The click listener captures this call's marker list. A later refresh replaces the
		// listener, and with it the list drawn on the next click.
		_ButtonFuelstation.setOnClickListener(view -> {
			// This flag toggles drawing and clearing on each tap. It is not reset when the button
			// is disabled, so the next tap after re-enabling acts on the old state.
			if(!mIsVisibleFuelStationMarkers) {
				mIsVisibleFuelStationMarkers = true;
				mMapViewWidget.drawFuelStationsMarkers(fuelStationMarkers);
			} else {
				mIsVisibleFuelStationMarkers = false;
				mMapViewWidget.clearFuelStationMarkers();
			}
		});
	}

	/**
	 * Убрать кнопку "Места заправок"
	 */
	@Override
	public void disableFuelStationsButton() {
		_ButtonFuelstation.setVisibility(View.GONE);
		// The alpha is restored to full opacity, undoing the 0.7 set when the button is shown.
		_ButtonFuelstation.setAlpha(1);
		_ButtonFuelstation.setOnClickListener(null);
	}


	// --- Places ---

	@Override
	public void refreshPlaces(List<Place> placeMarkers) {
		mMapViewWidget.drawPlaceMarkers(placeMarkers);
	}

	/**
	 * Нарисовать драйв зоны на карте.
	 */
	@Override
	public void refreshDriveZones(List<Zone> driveZones) {
		mMapViewWidget.drawDriveZones(driveZones);
	}


	/**
	 * Нарисовать RentEnd зоны и RentEnd полигоны.
	 */
	@Override
	public void refreshRentEndZones(List<Zone> rentEndZones, List<Zone> rentEndDraftZones) {
		mMapViewWidget.drawRentEndZones(rentEndZones, rentEndDraftZones);
	}

	// ----------------------------------------------------------------------------------------------------

	@Override
	public void showPersonalAccountPage(String bonus) {
		if (getResources().getBoolean(R.bool.anytime_kz)) {
			Intent intent = new Intent(this, PersonalDataActivityLK.class);
			// Users whose access level contains "Operator" open the personal page with type 1;
			// everyone else gets type 0. getUserData must be non-null here.
			if (sessionRepository.getUserData().accessLevel.contains("Operator")) {
				intent.putExtra("type", 1);
			} else {
				intent.putExtra("type", 0);
			}
			intent.putExtra("is_active_order", sessionRepository.getUserData().getCarTicket() != null);
			// The field this.bonus is passed, not the bonus parameter.
			intent.putExtra("bonus", this.bonus);
			startActivity(intent);
		} else if (getResources().getBoolean(R.bool.new_lk)) {
			Intent intent = new Intent(this, PersonalDataActivityLK.class);
			if (sessionRepository.getUserData().accessLevel.contains("Operator")) {
				intent.putExtra("type", 1);
			} else {
				intent.putExtra("type", 0);
			}
			intent.putExtra("is_active_order", sessionRepository.getUserData().getCarTicket() != null);
			intent.putExtra("bonus", this.bonus);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, PersonalDataActivityLK.class);
			if (sessionRepository.getUserData().accessLevel.contains("Operator")) {
				intent.putExtra("type", 1);
			} else {
				intent.putExtra("type", 0);
			}
			intent.putExtra("is_active_order", sessionRepository.getUserData().getCarTicket() != null);
			intent.putExtra("bonus", this.bonus);
			startActivity(intent);
		}
	}

	@Override
	public void redrawRateData(
			BrandingInfo brandingInfo,
			CarData selectedCarData
	) {
		UserData userData = sessionRepository.getUserData();
		// An active car ticket takes priority over the order rate. It shows the largest non-zero
		// unit of the time remaining, plus the next smaller unit. For example, 0 days, 2 h, 15 min
		// shows "2" and "h 15 min remaining".
		if (userData != null && userData.getCarTicket() != null){
			TimeSpanStruct span = userData.getCarTicket().getValidFor();
			int days = span.getDays();
			int hours = span.getHours();
			int minutes = span.getMinutes();
			int seconds = span.getSeconds();


			if (days > 0){
				_TextRate.setText(String.valueOf(days));
				_TextRateMeasure.setText(getString(R.string.days) + " " + hours + " " + getString(R.string.h) + " " + getString(R.string.remaining));
			} else if (hours > 0){
				_TextRate.setText(String.valueOf(hours));
				_TextRateMeasure.setText(getString(R.string.h) + " " + minutes + " " + getString(R.string.min) + " " + getString(R.string.remaining));
			} else if (minutes > 0){
				_TextRate.setText(String.valueOf(minutes));
				_TextRateMeasure.setText(getString(R.string.min) + " " + seconds + " " + getString(R.string.sec) + " " + getString(R.string.remaining));
			} else {
				// When all larger units are zero, seconds are shown, including zero.
				_TextRate.setText(String.valueOf(seconds));
				_TextRateMeasure.setText(getString(R.string.sec) +" "+ getString(R.string.remaining));
			}
			_TextRateComment.setText(getString(R.string.car_ticket));
		} else {
			// Если у пользователя есть заказ, то показываем его тариф.
			if (userData != null && userData.getOrder() != null)
			{
				try {
					// get rate value
					float rate = Float.parseFloat(
							userData.getOrder().getRate()
									.replace(",", ".")
					);

					// Whole rates are printed without a fraction. For example, "12,0" parses as
					// 12.0 and shows "12", while "12,5" uses the currency format. A comma is read
					// as a decimal point.
					if (rate % 1 == 0){
						// set text without dots
						_TextRate.setText(String.format(
								Locale.getDefault(),
								"%d",
								Math.round(rate)
						));
					} else {
						// get string text format
						String valueFormat = getString(R.string.currency_format);

						// set text with the currency format
						_TextRate.setText(String.format(
								Locale.getDefault(),
								valueFormat,
								rate
						));
					}
					_TextRateComment.setText(getString(R.string.current_rate));
				} catch (Exception ignore){
					Log.e("lanvavex", ignore.toString());

					if (userData.getOrder().getRate().isEmpty()) {
						_TextRate.setText("");
						_TextRateComment.setText(getString(R.string.current_rate));
					} else {
						_TextRate.setText(userData.getOrder().getRate());
						_TextRateComment.setText((getString(R.string.current_rate)));
					}
				}
			}
			else if (!selectedCarData.getId().isEmpty())
			{
				if (userData != null) {
					_CarPerMinuteRateFetcher.setRatesText(selectedCarData.getId(), _TextRate, _TextRateComment, userData, brandingInfo);
				}
			}
			else
			{
				// An empty car id is reported to analytics with the user data as JSON. The rate
				// text is left unchanged.
				try {
					throw new IllegalArgumentException("CarData.id is empty!");
				} catch (Exception e) {
					Gson gson = new Gson();
					mAnalyticAggregator.logException(e, "UserData: " + gson.toJson(userData));
				}
			}

			// The currency-per-minute label is applied in every non-ticket branch, including the
			// error ones.
			_TextRateMeasure.setText(
					brandingInfo.getCurrencyMin()
			);
		}
	}
	// ----------------------------------------------------------------------------------------------------

}
