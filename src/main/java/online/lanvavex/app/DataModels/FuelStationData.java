/*
 * Reads a fuel station from JSON whose keys may be capitalized or lower-case, filling the id,
 * name, address, coordinates, url and provider. The string overload returns null for null, empty
 * or unparseable text.
 */
package online.lanvavex.app.DataModels;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class FuelStationData {
  public String id = "";
  public String name = "";
  public String address = "";
  public double lat;
  public double lon;
  public String url = "";
  public String provider = "";

  public static FuelStationData Map(String jsonString) {
    if ((jsonString == null) || (TextUtils.isEmpty(jsonString))) {
      return null;
    }

    try {
      return Map(new JSONObject(jsonString));
    } catch (Exception ex) {
      Log.e("lanvavex", ex.getMessage());
    }

    return null;
  }

  public static FuelStationData Map(JSONObject json) {
    if (json == null) {
      return null;
    }
    // Capitalized keys take precedence over lower-case ones
    String jsonId = json.optString("Id", json.optString("id"));
    String jsonName = json.optString("Name", json.optString("name"));
    String jsonAddress = json.optString("Address", json.optString("address"));
    // With neither Lat nor lat present the latitude becomes -90, and a missing longitude becomes
    // 0; for example {"lat":55.7} gives 55.7.
    double jsonLat = json.optDouble("Lat", json.optDouble("lat", -90));
    double jsonLon = json.optDouble("Lon", json.optDouble("lon", 0));
    String jsonUrl = json.optString("Url", json.optString("url"));
    String jsonProvider = json.optString("Provider", json.optString("provider"));

    //Fill record
    FuelStationData fuelStationData = new FuelStationData();
    fuelStationData.id = jsonId;
    fuelStationData.name = jsonName;
    fuelStationData.address = jsonAddress;
    fuelStationData.lat = jsonLat;
    fuelStationData.lon = jsonLon;
    fuelStationData.url = jsonUrl;
    fuelStationData.provider = jsonProvider;

    return fuelStationData;
  }
}
