/*
 * A contract for tracking connectivity: callers can query the state, push a new state and
 * subscribe Observers to changes.
 */
package online.lanvavex.app.data;

public interface NetworkConnectivityService {
    public interface Observer{
        public void onNetworkStateChange(boolean isConnected);
    }
    public void subscribe(Observer observer);
    public void unSubscribe(Observer observer);
    public boolean isConnected();
    public void setIsConnected(boolean isConnected);
}
