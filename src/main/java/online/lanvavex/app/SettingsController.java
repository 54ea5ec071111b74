/*
 * Holds one custom menu item parsed from JSON and shares it through a single instance created on
 * the first getInstance call. Either init overload replaces the stored item. The string form
 * parses the text and hands off to the JSONObject form, and any failure leaves the item null.
 * isShowCustomMenu is false whenever no item is stored, while the other getters read the stored
 * item's fields directly.
 */
package online.lanvavex.app;

import android.text.TextUtils;
import android.util.Log;

import online.lanvavex.app.DataModels.CustomMenuItem;

import org.json.JSONObject;

public class SettingsController {
    private CustomMenuItem _customMenuItem = null;
    private static SettingsController _shared = null;

    public static SettingsController getInstance () {
        if (_shared == null) {
            _shared = new SettingsController();
        }
        return _shared;
    }

    public void init(String json) {
        _customMenuItem = Map(json);
    }

    public void init(JSONObject json) {
        _customMenuItem = Map(json);
    }

    public boolean isShowCustomMenu() {
        return _customMenuItem != null
                ? _customMenuItem.isShow
                : false;
    }

    public String getLink() {
        return _customMenuItem.link;
    }

    public String getName() {
        return _customMenuItem.name;
    }

    public String getIconMenu() {
        return _customMenuItem.icon;
    }

    /**
     * A null or empty string gives null. A parse error is logged and also gives null.
     */
    private CustomMenuItem Map(String json) {
        if (json == null || TextUtils.isEmpty(json)) return null;
        try {
            JSONObject jsonObject =new JSONObject(json);
            return Map(jsonObject);
        } catch (Exception e) {
            Log.e("lanvavex", e.getMessage());
        }
        return null;
    }

    /**
     * Requires a "menu" object and returns null without one. Missing name, link or icon become
     * empty strings, and a missing isShow becomes false.
     */
    private CustomMenuItem Map(JSONObject json) {
        if (json == null) return null;
        CustomMenuItem customMenu = new CustomMenuItem();
        JSONObject menu;
        menu = json.optJSONObject("menu");
        if (menu != null) {
            customMenu.name = menu.optString("name");
            customMenu.link = menu.optString("link");
            customMenu.icon = menu.optString("icon");
            customMenu.isShow = menu.optBoolean("isShow");
        } else {
            customMenu = null;
        }
        return customMenu;
    }
}
