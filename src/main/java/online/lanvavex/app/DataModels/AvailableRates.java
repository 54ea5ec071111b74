/*
 * Gson target grouping the per-minute rates and rate packs lists; an absent key leaves its list
 * null.
 */
package online.lanvavex.app.DataModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AvailableRates {
  @SerializedName("perMinuteRates")
  public ArrayList<PerMinuteRateData> mPerMinuteRates;
  @SerializedName("ratePacks")
  public ArrayList<RatePackData> mRatePacks;
}
