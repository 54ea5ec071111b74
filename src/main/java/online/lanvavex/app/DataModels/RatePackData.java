/*
 * Holds one prepaid rate pack, with its cost, included minutes and run, overrun cost and formatted
 * labels, filled either by Gson or by Map from a flat object.
 */
package online.lanvavex.app.DataModels;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class RatePackData extends RateData {


  @SerializedName("costInKops")
  public float costInKops;
  @SerializedName("minutesIncluded")
  public int minutesIncluded;
  @SerializedName("runIncluded")
  public int runIncluded;
  @SerializedName("overrunCostPerKm")
  public int overrunCostPerKm;
  @SerializedName("costFormatted")
  public String CostFormmated;

  @SerializedName("overrunCostPerKmFormatted")
  public String OverrunCostPerKmFormmatted;

  public static RatePackData Map(JSONObject json) {
    if (json == null) {
      return null;
    }

    // Logs the whole input object at debug level on every call.
    Log.d("JSON", json.toString());
    RatePackData ratePackData = new RatePackData();
    ratePackData.id = json.optString("id");
    ratePackData.name = json.optString("name");
    // optInt drops the fraction before it is stored in the float, so 1999.5 becomes 1999.0 here,
    // while Gson keeps 1999.5.
    ratePackData.costInKops = json.optInt("costInKops");
    ratePackData.minutesIncluded = json.optInt("minutesIncluded");
    ratePackData.runIncluded = json.optInt("runIncluded");
    ratePackData.overrunCostPerKm = json.optInt("overrunCostPerKm");
    // Unlike PerMinuteRateData, these keys use the "Formatted" spelling.
    ratePackData.CostFormmated = json.optString("costFormatted", "");
    ratePackData.OverrunCostPerKmFormmatted = json.optString("overrunCostPerKmFormatted", "");

    return ratePackData;
  }

  public class RateLines {
    public String line1;
    public String line2;
    public String line3;
    public String line4;
  }

  /**
   * Map leaves lines null.
   */
  public RateLines lines;
}
