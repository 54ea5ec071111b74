/*
 * Static helpers: resource lookup by name through reflection on R classes, dp to pixel conversion,
 * decoding an encoded polyline string into map coordinates, and formatting a minute count as hour
 * and minute text.
 */
package online.lanvavex.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Вспомогательные утилиты<br /><br />
 */
public class Utils {

    public static String KEY_GOOGLE_MAPS = "";

    /**
     * Получение идентификатора ресурса по строковому представлению его названия<br />
     * @param resIdName название ресурса (без префикса R)
     * @param resType класс типа ресурса (например R.string.class, R.color.class)
     * @return идентификатор ресурса или -1 в случае возникновения исключения
     */
    public static int getResId(String resIdName, Class<?> resType) {

        try {
            // Reads the static int field of that name; getInt ignores its argument for static
            // fields. Any failure, such as an unknown name, yields -1.
            Field idField = resType.getDeclaredField(resIdName);
            return idField.getInt(idField);
        } catch (Exception e) {
            return -1;
        }
    }

    public static<T> void checkNonNull(T obj){
        // Calling getClass on null throws NullPointerException, which is the whole check.
        obj.getClass();
    }

    /**
     * Получение значения строкового ресурса по названию атрибута
     */
    public static String getStringByName(Context context, String resIdName, String defaultResIdName) {
        int resId = getResId(resIdName, R.string.class);
        if (resId < 0) {
            // The fallback name is looked up in R.string as well.
            resId = getResId(defaultResIdName, R.string.class);
        }
        // If both the primary and the fallback lookup fail, resId is -1, so a warning is logged
        // and an empty string is returned.
        if (resId > 0) {
            return context.getString(resId);
        }
        else {
            Log.w("lanvavex", "String not found: " + resIdName + "; fallback name: " + defaultResIdName);
            return "";
        }
    }

    public static int pixelsFromDp(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Multiplies dp by the display density and truncates, e.g. 10.7 dp at density 1.5 gives
        // 16.05, returned as 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Декодирование координат закодированных в строке
     * @param poly закодированная строка
     * @return список координат
     */
    public static List<LatLng> decodePoly(String poly) {
        final List<LatLng> decoded = new ArrayList<>();
        final int len = poly.length();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {

            int shift = 0;
            int result = 0;
            int value;

            // Each character minus 63 gives a 5-bit chunk, least significant first, and a value of
            // 0x20 or more means more chunks follow. The low bit is the sign: 'A' gives 2, so the
            // delta is +1, while '@' gives 1, so the delta is ~0 = -1.
            do {
                value = poly.charAt(index++) - 63;
                result |= (value & 0x1F) << shift;
                shift += 5;
            } while (value >= 0x20);

            lat += (result & 0x01) != 0 ? ~(result >> 0x01) : result >> 0x01;

            shift = 0;
            result = 0;

            do {
                value = poly.charAt(index++) - 63;
                result |= (value & 0x1F) << shift;
                shift += 5;
            } while (value >= 0x20);

            lng += (result & 0x01) != 0 ? ~(result >> 0x01) : result >> 0x01;

            // Latitude and longitude are running sums of deltas in units of 1e-5 degrees; input
            // that ends partway through a pair makes charAt throw.
            decoded.add(new LatLng(lat / 100000.0, lng / 100000.0));
        }

        return decoded;
    }

    public static String formatTime(Context context, double minutes) {
        String result = "";
        // E.g. 125.9 minutes gives hours 2 and min 5, joined with the hour and minute strings;
        // under one minute, or a negative count such as -90 (hours -1, min -30), falls through to
        // the less-than-a-minute text.
        int hours = (int)(minutes / 60.0);
        int min = (int)minutes - hours * 60;
        if (hours > 0) {
            result = hours + " " + context.getString(R.string.h);
        }
        if (min > 0) {
            if (hours > 0) result += " ";
            result += min + " " + context.getString(R.string.min);
        }

        if (TextUtils.isEmpty(result))
            return context.getString(R.string.less_than_minute);

        return result;
    }
}
