/*
 * Contract for fetching cars asynchronously, optionally narrowed by a minimum fuel level, with the
 * results or unavailability reported through a callback.
 */
package online.lanvavex.app.data.repository;

import java.util.List;

import online.lanvavex.app.DataModels.CarData;

public interface CarsRepository {
    class Specification {
        int mMinFuel = 0;
    }

    interface Callback {
        void onSuccess(List<CarData> cars);

        void onDataNotAvailable();
    }

    void getCars(Specification specification, Callback callback);
}
