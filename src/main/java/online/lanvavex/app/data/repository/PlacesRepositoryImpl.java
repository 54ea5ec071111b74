/*
 * Loads places from the backend once, keeps them in memory for the life of this object, and serves
 * each request by filtering that cached list by place type.
 */
package online.lanvavex.app.data.repository;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.DataModels.Place;
import online.lanvavex.app.data.net.RestApi;

public class PlacesRepositoryImpl implements PlacesRepository {
    private List<Place> mCachedPlaces = null;

    public PlacesRepositoryImpl(RestApi backendService) {
        mBackendService = backendService;
    }

    private RestApi mBackendService;

    @Override
    public void getPlaces(final Specification specification, final Callback callback) {
        // The cache is set only on success, so a failed load leaves it null and the next call
        // retries. Calls made before the first response arrives each start their own request.
        if (mCachedPlaces == null) {
            mBackendService.getPlaces(new RestApi.ResponseCallback<List<Place>>() {
                @Override
                public void onSuccess(List<Place> results) {
                    mCachedPlaces = results;
                    callback.onSuccess(filterPlaces(specification, mCachedPlaces));
                }

                @Override
                public void onDataNotAvailable(int errorCode, String error) {
                    callback.onDataNotAvailable();
                }
            });
        } else {
            callback.onSuccess(filterPlaces(specification, mCachedPlaces));
        }
    }

    private List<Place> filterPlaces(Specification specification, List<Place> placesList) {
        if (specification.mPlaceTypeFiler.isEmpty()) {
            return placesList;
        }
        ArrayList<Place> filteredPlaces = new ArrayList<>();
        for (Place place : placesList) {
            // Example: a filter holding one type keeps only places of that type, while an empty
            // filter returns the full list untouched.
            if (specification.mPlaceTypeFiler.contains(place.mType)) {
                filteredPlaces.add(place);
            }
        }
        return filteredPlaces;
    }


}
