/*
 * Contract for loading fuel station data asynchronously, reporting either the list or
 * unavailability to a callback.
 */
package online.lanvavex.app.data.repository;

import java.util.List;

import online.lanvavex.app.DataModels.FuelStationData;

public interface FuelStationRepository {
    interface Callback {
        void onSuccess(List<FuelStationData> results);

        void onDataNotAvailable();
    }

    void getFuelstation(Callback callback);
}
