/*
 * Builds a Place from JSON: text fields come through optString, coordinates are divided by 600000,
 * and the Type string is matched to a PlaceType name.
 */
package online.lanvavex.app.DataModels;

import online.lanvavex.app.presentation.di.Injector;

import org.json.JSONObject;

public class PlaceMapper {

    public static final String ID = "Id";
    public static final String NAME = "Name";
    private static final String ADDRESS = "Address";
    private static final String DESCRIPTION = "Description";
    private static final String LAT = "Lat";
    private static final String LON = "Lon";
    private static final String TYPE = "Type";

    public static Place fromJson(JSONObject json) {
        Place place = new Place();

        place.mId = json.optString(ID);
        place.mAddress = json.optString(ADDRESS);
        place.mDescription = json.optString(DESCRIPTION);
        place.mName = json.optString(NAME);

        try {
            // For example, 33000000 / 600000 gives 55.0; a missing coordinate reads as NaN and
            // stays NaN.
            place.mLon = json.optDouble(LON) / 600000.0;
            place.mLat = json.optDouble(LAT) / 600000.0;
            // valueOf is case-sensitive and throws for any unmatched or empty name; by then the
            // coordinates are already set, and mType keeps Unknown after the exception is logged
            // and reported.
            place.mType = Place.PlaceType.valueOf(json.optString(TYPE));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Injector.getInstance().provideApplicationComponent().getAnalyticAggregator().logException(e, "Unexpected place type: " + json.optString(TYPE));
        }

        return place;
    }

}
