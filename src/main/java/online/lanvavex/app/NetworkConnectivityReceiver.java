package online.lanvavex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.inject.Inject;

import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.presentation.di.Injector;

/**
 * Hands each connectivity broadcast on to NetworkConnectivityService, which tells its observers
 * when the state changes.
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {
    @Inject
    NetworkConnectivityService networkConnectivityService;

    /**
     * Fields are injected in the constructor, so the service is ready before onReceive runs.
     */
    public NetworkConnectivityReceiver() {
        Injector.getInstance().provideApplicationComponent().inject(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored, and the stored state stays as it was.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }

        // The state is read here and passed on; the service's own isConnected() would store it
        // without notifying anyone.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null. In that case no active network is assumed and the
        // state is reported as disconnected.
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // Connected needs an active network that is available and a broadcast that does not set
        // EXTRA_NO_CONNECTIVITY. A missing extra reads as false, so it does not count against the
        // connection.
        boolean isConnected = activeNetwork != null && activeNetwork.isAvailable()
                && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        networkConnectivityService.setIsConnected(isConnected);
    }
}
