/*
 * Holds one per-minute tariff: the book, park and drive rates, an hour window, included run,
 * overrun cost and preformatted labels. Gson fills it through the SerializedName keys, while Map
 * reads the same keys by hand, either from a bare object or from one wrapped in "rate". The string
 * overload parses the text first and returns null when parsing fails.
 */
package online.lanvavex.app.DataModels;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PerMinuteRateData extends RateData {


  @SerializedName("bookRate")
  public int BookRate;

  @SerializedName("parkRate")
  public int ParkRate;

  @SerializedName("driveRate")
  public int DriveRate;

  @SerializedName("fromHour")
  public int FromHour;

  @SerializedName("toHour")
  public int ToHour;

  @SerializedName("overrunCostPerKm")
  public int OverrunCostPerKm;

  @SerializedName("runIncluded")
  public int RunIncluded;

  /**
   * Map does not read unlockPrice, so it stays 0 on that path.
   */
  @SerializedName("unlockPrice")
  public int UnlockPrice;

  /**
   * Key spellings such as "bookRateFormmated" must match the JSON exactly for both Gson and Map to
   * find them.
   */
  @SerializedName("bookRateFormmated")
  public String BookRateFormmated;

  @SerializedName("parkRateFormmated")
  public String ParkRateFormmatted;

  @SerializedName("driveRateFormmated")
  public String DriveRateFormmatted;

  @SerializedName("overrunCostPerKmFormmated")
  public String OverrunCostPerKmFormmatted;

  public static PerMinuteRateData Map(String jsonString) {
    try {
      return Map(new JSONObject(jsonString));
    } catch (Exception ex) {
      Log.e("lanvavex", ex.getMessage());
    }

    return null;
  }

  public static PerMinuteRateData Map(JSONObject json) {
    if (json == null) {
      return null;
    }

    PerMinuteRateData perMinuteRateData = new PerMinuteRateData();

    JSONObject jsonRate = json.optJSONObject("rate");

    // Uses the nested "rate" object when present and the object itself otherwise, so
    // {"rate":{"bookRate":5}} and {"bookRate":5} both give BookRate 5.
    JSONObject jsonRoot = (jsonRate != null) ? jsonRate : json;

    //Fill record
    perMinuteRateData.id = jsonRoot.optString("id");
    // optInt truncates fractions and defaults to 0; for example 12.9 becomes 12.
    perMinuteRateData.BookRate = jsonRoot.optInt("bookRate");
    perMinuteRateData.ParkRate = jsonRoot.optInt("parkRate");
    perMinuteRateData.DriveRate = jsonRoot.optInt("driveRate");
    perMinuteRateData.name = jsonRoot.optString("name");
    perMinuteRateData.FromHour = jsonRoot.optInt("fromHour");
    perMinuteRateData.ToHour = jsonRoot.optInt("toHour");
    perMinuteRateData.OverrunCostPerKm = jsonRoot.optInt("overrunCostPerKm");
    perMinuteRateData.RunIncluded = jsonRoot.optInt("runIncluded");
    perMinuteRateData.BookRateFormmated = jsonRoot.optString("bookRateFormmated", "");
    perMinuteRateData.DriveRateFormmatted = jsonRoot.optString("driveRateFormmated", "");
    perMinuteRateData.OverrunCostPerKmFormmatted =
        jsonRoot.optString("overrunCostPerKmFormmated", "");
    perMinuteRateData.ParkRateFormmatted = jsonRoot.optString("parkRateFormmated", "");

    return perMinuteRateData;
  }



  public class RateLines{

    public String line1;
    public String line2;
    public String line3;
    public String line4;
    public String line5;

  }

  /**
   * Neither Map overload sets lines, so it stays null after mapping.
   */
  public RateLines lines;
}
