/*
 * Requests the car list from the backend, stores the latest result, and returns it filtered by the
 * caller's minimum fuel level. A downloading flag allows only one request in flight.
 */
package online.lanvavex.app.data.repository;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.data.net.RestApi;

public class CarsRepositoryImpl implements CarsRepository {
    private RestApi mBackendService;
    private List<CarData> mCachedCars  = null;
    private boolean downloading = false;

    public CarsRepositoryImpl(RestApi backendService) {
        mBackendService = backendService;
    }

    @Override
    public void getCars(final Specification specification, final Callback callback) {
        // A call made while a request is pending is refused at once with onDataNotAvailable
        // instead of waiting. The flag is cleared in both response branches so the next call can
        // proceed.
        if (downloading) {
            callback.onDataNotAvailable();
            return;
        }
        downloading = true;
        mBackendService.getCars(new RestApi.ResponseCallback<List<CarData>>() {
            @Override
            public void onSuccess(List<CarData> results) {
                downloading = false;
                mCachedCars = results;
                callback.onSuccess(filterCars(specification, mCachedCars));
            }

            @Override
            public void onDataNotAvailable(int errorCode, String error) {
                downloading = false;
                callback.onDataNotAvailable();
            }
        });
    }

    private List<CarData> filterCars(Specification specification, List<CarData> carsList) {
        if (specification.mMinFuel == 0) {
            return carsList;
        }
        ArrayList<CarData> filteredCars = new ArrayList<>();
        for (CarData car : carsList) {
            // Cars with no fuel level are kept. Example with mMinFuel 20: a car with fuel 15 is
            // dropped, cars with 20 and 35 are kept, and a car with null fuel is kept.
            if (car.getFuelLevel() != null) {
                Integer carFuel = car.getFuelLevel();
                if (carFuel.compareTo(specification.mMinFuel) < 0) {
                    continue;
                }
            }
            filteredCars.add(car);
        }
        return filteredCars;
    }
}
