/*
 * Reads the common code, userMessage and isSuccess status fields from a top-level JSON object.
 */
package online.lanvavex.app.DataModels;

import android.util.Log;

import org.json.JSONObject;

public class ResponseData {
  public int code;
  public String userMessage;
  public boolean isSuccess;

  public static ResponseData Map(String jsonString) {
    try {
      // Unparseable text throws while parsing; the message is logged and null is returned.
      return Map(new JSONObject(jsonString));
    } catch (Exception ex) {
      Log.e("lanvavex", ex.getMessage());
    }

    return null;
  }

  public static ResponseData Map(JSONObject json) {
    if (json == null) {
      return null;
    }

    //Fill record
    ResponseData responseData = new ResponseData();

    // Missing keys give 0, an empty string and false.
    responseData.code = json.optInt("code");
    responseData.userMessage = json.optString("userMessage");
    responseData.isSuccess = json.optBoolean("isSuccess");

    return responseData;
  }
}
