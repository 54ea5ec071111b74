/*
 * Turns a booking reply into one object. Status fields come from the nested "response" object,
 * while the user, ride report and gallery images are read from the top level and handed to Gson or
 * RentReport's mapper. The string overload parses the text and delegates to the JSONObject
 * overload, returning null on any exception.
 */
package online.lanvavex.app.DataModels;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarBookingResponseData {

  /**
   * Shared by every call to read the gallery image list.
   */
  public static Gson gson = new Gson();

  public int code;
  public String userMessage;
  public boolean isSuccess;
  public RentReport mRentReport;
  public String paymentUrl = "";
  public List<GalleryImage> galleryImages = new ArrayList<>();
  public UserData mUserData;

  public static CarBookingResponseData Map(String jsonString) {
    try {
      return Map(new JSONObject(jsonString));
    } catch (Exception ex) {
      Log.e("lanvavex", ex.getMessage());
    }

    return null;
  }

  public static CarBookingResponseData Map(JSONObject json) {
    if (json == null) {
      return null;
    }
    CarBookingResponseData carBookingResponseData = new CarBookingResponseData();

    // A missing "response" object is read as an empty one, leaving default values.
    JSONObject jsonResponse = json.optJSONObject("response");
    if (jsonResponse == null) {
      jsonResponse = new JSONObject();
    }
    carBookingResponseData.code = jsonResponse.optInt("code");
    carBookingResponseData.userMessage = jsonResponse.optString("userMessage");
    carBookingResponseData.isSuccess = jsonResponse.optBoolean("isSuccess");
    carBookingResponseData.paymentUrl = jsonResponse.optString("paymentUrl", "");

    // optString turns the nested "user" object into its JSON text for Gson, and a missing key
    // gives an empty string.
    carBookingResponseData.mUserData = CarTicketData.Companion.getGson()
                                                              .fromJson(json.optString("user"),
                                                                  UserData.class);

    carBookingResponseData.mRentReport = RentReport.Companion.map(json.optString("rideReport"));

    //Fill galleryImages
    String galleryImagesJson = json.optString("galleryImages");
    // When the key is absent, galleryImages keeps its initial empty list.
    if (!TextUtils.isEmpty(galleryImagesJson)) {
      // The anonymous TypeToken subclass keeps the List<GalleryImage> element type, which erasure
      // would otherwise lose.
      Type collectionType = new TypeToken<List<GalleryImage>>() {
      }.getType();
      carBookingResponseData.galleryImages = gson.fromJson(galleryImagesJson, collectionType);
    }

    return carBookingResponseData;
  }
}
