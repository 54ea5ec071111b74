/*
 * Shows the drive and park rates for one car in two labels. It first fills them with placeholder
 * text, then fetches the current per-minute rates on a background thread and writes the results
 * back on the activity's UI thread. The is_show_per_km flag decides whether the park label shows a
 * per-km overrun cost or a waiting rate. Rates the server has already formatted are used when
 * present; otherwise the raw values are formatted on the device. Failures are only logged, so the
 * placeholders stay on screen.
 */
package online.lanvavex.app.ServerConnectors;

import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import java.util.Locale;

import okhttp3.Response;

import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.DataModels.PerMinuteRateData;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.R;
import online.lanvavex.app.WebClient;

public class CarPerMinuteRateFetcher {

    private WebClient _WebClient;
    private MapActivity _Activity;

    /**
     * The activity supplies the shared web client, the resources and flags, and the UI thread that
     * the response is posted back to.
     */
    public CarPerMinuteRateFetcher(MapActivity activity) {
        _WebClient = WebClient.getDefault(activity);
        _Activity = activity;
    }

    /**
     * Call this on the UI thread: it sets both labels directly before starting the worker thread.
     */
    public void setRatesText(final String carId,
                             final TextView driveRateText,
                             final TextView parkRateText,
                             UserData user,
                             BrandingInfo brandingInfo){
        driveRateText.setText("...");
        String currencyMin = "";
        String currencyMin1 = "";
        String currencyMin2 = "";
        String currencyKm = "";
        if (_Activity.getResources().getBoolean(R.bool.is_show_per_km)) {
            String format = _Activity.getString(R.string.currency_format);
            float overrunCost = 0f;
            // With no order, the overrun cost stays 0 and is shown formatted as zero. Otherwise
            // the order's string is parsed, so "12.5" is formatted through currency_format.
            if (user.getOrder() != null) {
                overrunCost = Float.parseFloat(user.getOrder().getOverrunCost());
            }
            parkRateText.setText(String.format(Locale.getDefault(), format, overrunCost) + " " + brandingInfo.getCurrencyKm());
        } else {
            parkRateText.setText("... " + brandingInfo.getCurrencyMin() + " " + _Activity.getString(R.string.waiting));
        }
        // The locals above are reassigned, so the lambdas cannot capture them; the final copies
        // below are the values the UI callback reads.
        currencyMin = brandingInfo.getCurrencyMin();
        currencyMin1 = brandingInfo.getCurrencyMin();
        currencyMin2 = brandingInfo.getCurrencyMin();
        currencyKm = brandingInfo.getCurrencyKm();
        final String finalCurrency1 = currencyMin;
        final String finalCurrency2 = currencyMin1;
        final String finalCurrency3 = currencyMin2;
        final String finalCurrency4 = currencyKm;
        new Thread(()->{
            try{
                // The car id is appended to the query string as is. Anything other than a
                // non-null, successful response leaves the placeholders unchanged.
                Response response = _WebClient.executeHttpRequestToServer("api/rates/perminute/current?carId=" + carId, false, null, null);
                if (response != null && response.isSuccessful()) {
                    final String json = response.body().string();
                    if (!TextUtils.isEmpty(json)) {
                        // The response was read on the worker thread, and the views are then
                        // updated only on the UI thread.
                        _Activity.runOnUiThread(()-> {
                            try {
                                PerMinuteRateData data = PerMinuteRateData.Map(json);
                                if (data != null) {
                                    // Use the rates already formatted by the server
                                    if (!TextUtils.isEmpty(data.ParkRateFormmatted) || !TextUtils.isEmpty(data.DriveRateFormmatted)) {
                                        driveRateText.setText(data.DriveRateFormmatted);
                                        if (_Activity.getResources().getBoolean(R.bool.is_show_per_km)) {
                                            // In per-km mode, equal park and drive strings mean
                                            // the per-km overrun cost is shown with the km
                                            // currency. Otherwise the park rate is shown as a
                                            // waiting rate.
                                            if (TextUtils.equals(data.ParkRateFormmatted, data.DriveRateFormmatted)) {
                                                parkRateText.setText(data.OverrunCostPerKmFormmatted + " " + finalCurrency4);
                                            } else {
                                                parkRateText.setText(data.ParkRateFormmatted + " " + finalCurrency3 + " " + _Activity.getString(R.string.waiting));
                                            }
                                        } else {
                                            parkRateText.setText(data.ParkRateFormmatted + " " + finalCurrency3 + " " + _Activity.getString(R.string.waiting));
                                        }
                                    } else {
                                        // No formatted rates: format the raw values (in hundredths) on the device
                                        String format = _Activity.getString(R.string.currency_format);
                                        // Raw rates are in hundredths. For example, DriveRate 1500
                                        // gives 15.0, which has no fraction and prints as "15";
                                        // 1250 gives 12.5, which goes through currency_format.
                                        float driveRate = data.DriveRate / 100f;
                                        float parkRate = data.ParkRate / 100f;
                                        if (driveRate % 1 == 0) {
                                            String driveRateStr = String.format(Locale.getDefault(), "%d", Math.round(driveRate));
                                            driveRateText.setText(driveRateStr);
                                        } else {
                                            driveRateText.setText(String.format(format, driveRate));
                                        }
                                        // In per-km mode the park label keeps the overrun cost
                                        // that was set before the request.
                                        if (!_Activity.getResources().getBoolean(R.bool.is_show_per_km)) {
                                            if (parkRate % 1 == 0) {
                                                String parkRateText_final = String.format(Locale.getDefault(), "%d", Math.round(parkRate));
                                                parkRateText.setText(parkRateText_final + " " + finalCurrency2 + " " + _Activity.getString(R.string.waiting));
                                            } else {
                                                parkRateText.setText(String.format(Locale.getDefault(), format, parkRate) + " " + finalCurrency1 + " " + _Activity.getString(R.string.waiting));
                                            }
                                        }
                                    }
                                }
                            }catch (Exception ex){
                                Log.e("lanvavex",ex.getMessage());
                            }
                        });
                    } else {
                        Log.e("lanvavex","Empty json for per minute ract, carId == " + carId);
                    }
                }
            }catch (Exception e){
                Log.e("lanvavex",e.getMessage());
            }
        }).start();
    }

}
