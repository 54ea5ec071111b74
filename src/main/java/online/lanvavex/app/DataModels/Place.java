/*
 * A map point with id, address, description, name, type and coordinates; the type defaults to
 * Unknown.
 */
package online.lanvavex.app.DataModels;

public class Place {

    public String mId = "";
    public String mAddress = "";
    public String mDescription = "";
    public String mName = "";
    public PlaceType mType = PlaceType.Unknown;
    public double mLat;
    public double mLon;

    /**
     * Lets PlaceMapper, in the same package, create an empty Place and then fill it.
     */
    protected Place() {
    }

    public Place(String id, double lat, double lon, PlaceType type) {
        mId = id;
        mLat = lat;
        mLon = lon;
        mType = type;
    }

    public enum PlaceType {
        Parking,
        Refueling,
        Hotel,
        Attraction,
        Location,
        Unknown;
    }

}
