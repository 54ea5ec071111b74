/*
 * Gson target for a refueling reply; Gson runs the no-arg constructor, so absent keys keep these
 * placeholder values, such as 20 liters.
 */
package online.lanvavex.app.DataModels;

import com.google.gson.annotations.SerializedName;

public class RefuelingInfo {
  @SerializedName("code")
  public int mCode;
  @SerializedName("userMessage")
  public String mMessage = "";
  @SerializedName("isSuccess")
  public boolean mIsSuccess;
  /**
   * mDescription has no default, so it stays null when the key is absent.
   */
  @SerializedName("description")
  public String mDescription;
  @SerializedName("fuelingCardNumber")
  public String mCardNumber = "---- ---- ---- ----";
  @SerializedName("fuelingCardPin")
  public String mPinCode = "----";
  @SerializedName("fuelingType")
  public String mFuelType = "__-__";

  @SerializedName("fuelingVolume")
  public int mNeedToRefillLiters = 20;
}
