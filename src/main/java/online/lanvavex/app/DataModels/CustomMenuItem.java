/*
 * Reads a menu entry's name, link and icon from a nested "menu" object. The string overload
 * returns null for null or empty text and for parse errors, and the object overload returns null
 * when "menu" is absent.
 */
package online.lanvavex.app.DataModels;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class CustomMenuItem {
  public String icon = "";
  public String link = "";
  public String name = "";
  /**
   * Map never reads this, so mapped items keep false.
   */
  public boolean isShow = false;

  public static CustomMenuItem Map(String jsonString) {
    if ((jsonString == null) || (TextUtils.isEmpty(jsonString))) {
      return null;
    }

    try {
      // Unparseable text is logged and null is returned.
      return Map(new JSONObject(jsonString));
    } catch (Exception ex) {
      Log.e("lanvavex", ex.getMessage());
    }

    return null;
  }

  public static CustomMenuItem Map(JSONObject json) {
    if (json == null) {
      return null;
    }
    CustomMenuItem customMenuItem = new CustomMenuItem();

    // A missing "menu" key makes this null, and then no item is returned.
    JSONObject jsonResponse = json.optJSONObject("menu");
    if (jsonResponse == null) {
      return null;
    }
    // Keys absent inside "menu" give empty strings.
    customMenuItem.name = jsonResponse.optString("name");
    customMenuItem.link = jsonResponse.optString("link");
    customMenuItem.icon = jsonResponse.optString("icon");

    return customMenuItem;
  }
}
