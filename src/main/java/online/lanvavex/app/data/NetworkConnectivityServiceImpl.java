/*
 * Keeps a cached connectivity flag and a list of observers. isConnected re-reads the active
 * network from ConnectivityManager and overwrites the flag without notifying anyone.
 * setIsConnected notifies every observer, but only when the value actually changes. As a result, a
 * setIsConnected call carrying a value that isConnected has already cached produces no
 * notification.
 */
package online.lanvavex.app.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkConnectivityServiceImpl implements NetworkConnectivityService{
    private ConnectivityManager mConnectivityManager;
    private boolean mIsConnected;
    /**
     * Copy-on-write storage lets notifyObservers iterate over a snapshot, so an observer may
     * subscribe or unsubscribe from inside onNetworkStateChange without breaking the loop.
     */
    private CopyOnWriteArrayList<Observer> mObservers = new CopyOnWriteArrayList<>();

    public NetworkConnectivityServiceImpl(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeds the cached flag so the first subscriber receives a real initial state.
        isConnected();
    }

    @Override
    public boolean isConnected() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        mIsConnected = activeNetwork != null && activeNetwork.isAvailable();
        Log.i("lanvavex", getClass().getSimpleName() + " Network connected - " + mIsConnected);
        return mIsConnected;
    }

    @Override
    public void setIsConnected(boolean isConnected) {
        if(mIsConnected != isConnected) {
            Log.i("lanvavex", getClass().getSimpleName() + " Network connected - " + isConnected);
            mIsConnected = isConnected;
            notifyObservers();
        }

    }

    @Override
    public void subscribe(Observer observer) {
        // Subscribing delivers the current cached state immediately; subscribing the same observer
        // a second time is ignored apart from a warning.
        if(!mObservers.contains(observer)) {
            mObservers.add(observer);
            observer.onNetworkStateChange(mIsConnected);
        } else {
            Log.w("lanvavex", getClass().getSimpleName() + "This entity already subscribed - " + observer.getClass().getSimpleName());
        }
    }

    @Override
    public void unSubscribe(Observer observer) {
        if(mObservers.contains(observer)) {
            mObservers.remove(observer);
        } else {
            Log.w("lanvavex", getClass().getSimpleName() + "This entity already unsubscribed - " + observer.getClass().getSimpleName());
        }
    }

    private void notifyObservers() {
        for(Observer observer : mObservers) {
            observer.onNetworkStateChange(mIsConnected);
        }
    }
}
