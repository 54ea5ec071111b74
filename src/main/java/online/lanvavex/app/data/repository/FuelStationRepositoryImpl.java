/*
 * Passes each fuel station request straight to the backend and relays the outcome, with no caching
 * or filtering, so every call issues a new request.
 */
package online.lanvavex.app.data.repository;

import java.util.List;

import online.lanvavex.app.DataModels.FuelStationData;
import online.lanvavex.app.data.net.RestApi;

public class FuelStationRepositoryImpl implements FuelStationRepository {

    private RestApi mBackendService;

    public FuelStationRepositoryImpl(RestApi backendService) {
        mBackendService = backendService;
    }

    @Override
    public void getFuelstation(final Callback callback) {
        mBackendService.getFuelstation(new RestApi.ResponseCallback<List<FuelStationData>>() {
            @Override
            public void onSuccess(List<FuelStationData> results) {
                callback.onSuccess(results);
            }

            @Override
            public void onDataNotAvailable(int errorCode, String error) {
                // The backend's error code and message are discarded; callers learn only that data
                // is unavailable.
                callback.onDataNotAvailable();
            }
        });
    }
}
