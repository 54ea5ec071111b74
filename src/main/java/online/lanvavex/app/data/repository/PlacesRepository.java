/*
 * Contract for loading places, optionally restricted to a set of place types, with the results or
 * unavailability reported through a callback.
 */
package online.lanvavex.app.data.repository;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.DataModels.Place;

public interface PlacesRepository {
    interface Callback {
        void onSuccess(List<Place> places);

        void onDataNotAvailable();
    }

    class Specification {
        /**
         * An empty list, which is the default, means no type filter is applied.
         */
        List<Place.PlaceType> mPlaceTypeFiler = new ArrayList<Place.PlaceType>();
    }

    void getPlaces(Specification specification, PlacesRepository.Callback callback);
}
