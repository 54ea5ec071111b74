/*
 * Answers getLocation from the LocationManager's last known fixes without requesting a new one.
 * Providers are tried in order, each with its own age limit: GPS when fine location is granted,
 * then network, then the passive provider with no age check. Returns null when neither location
 * permission is granted or no provider has a usable fix.
 */
package online.lanvavex.app.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import online.lanvavex.app.DataModels.Coordinates;

public class LocationServiceImpl implements LocationService{
    private final Context mContext;
    private LocationManager mLocationManager;
    private LocationServiceDelegate delegate = null;


    public interface LocationServiceDelegate {
        void updateWithCoordinate(Location location);
    }

    public LocationServiceImpl(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public Coordinates getLocation() {
        Coordinates coordinates = null;
        // Either permission is enough to proceed; coarse permission alone skips the GPS step.
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location lastKnownLocation = null;

            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastKnownLocation != null) {
                    // Age is truncated to whole minutes, so a GPS fix 5 min 59 s old still passes
                    // and one 6 minutes old is dropped.
                    final long minutes = (System.currentTimeMillis() - lastKnownLocation.getTime()) / (1000 * 60);
                    if (minutes > 5) {
                        lastKnownLocation = null;
                    }
                }
            }
            if (lastKnownLocation == null) {
                if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastKnownLocation != null) {
                        final long minutes = (System.currentTimeMillis() - lastKnownLocation.getTime()) / (1000 * 60);
                        // The network fallback accepts older fixes: for example, a 45-minute-old
                        // network fix is used when GPS had none or only a stale one.
                        if (minutes > 60) {
                            lastKnownLocation = null;
                        }
                    }
                }
            }

            if (lastKnownLocation == null) {
                // The passive provider is checked with isProviderEnabled rather than the provider
                // list, and its fix is used regardless of age.
                if (mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {

                    lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            }


            if (lastKnownLocation != null) {
                coordinates = new Coordinates(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            }
        }
        return coordinates;
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            delegate.updateWithCoordinate(location);
            mLocationManager.removeUpdates(mLocationListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

}
