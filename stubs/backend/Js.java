// Stand-in for the JSON helpers of the app's backend, which can't be had here: building and reading Gson trees.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Locale;

/** Short helpers over Gson's tree model. */
final class Js {

    private Js() {
    }

    /** An object from key/value pairs; a null value leaves the key out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            JsonElement e = el(kv[i + 1]);
            if (!e.isJsonNull()) o.add((String) kv[i], e);
        }
        return o;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(el(item));
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Collection) return arr((Collection<?>) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    static String str(JsonObject o, String key, String def) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return def;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key, double def) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return def;
        try {
            return o.get(key).getAsDouble();
        } catch (RuntimeException e) {
            return def;
        }
    }

    static int integer(JsonObject o, String key, int def) {
        return (int) Math.round(num(o, key, def));
    }

    static boolean bool(JsonObject o, String key, boolean def) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return def;
        try {
            return o.get(key).getAsBoolean();
        } catch (RuntimeException e) {
            return def;
        }
    }

    static JsonObject child(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonObject()) return new JsonObject();
        return o.getAsJsonObject(key);
    }

    static JsonArray list(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) return new JsonArray();
        return o.getAsJsonArray(key);
    }

    /** "150.00" (rubles) to 15000 (kopecks). */
    static long kops(String rubles) {
        if (rubles == null || rubles.trim().isEmpty()) return 0;
        return new BigDecimal(rubles.trim().replace(',', '.')).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /** 15000 (kopecks) to "150.00". */
    static String money(long kops) {
        return new BigDecimal(kops).movePointLeft(2).setScale(2, RoundingMode.UNNECESSARY).toPlainString();
    }

    /** Money with the currency sign, for pages and messages. */
    static String moneyText(long kops, String currency) {
        return money(kops) + " " + currency;
    }

    static String fmt(String pattern, Object... args) {
        return String.format(Locale.US, pattern, args);
    }
}
