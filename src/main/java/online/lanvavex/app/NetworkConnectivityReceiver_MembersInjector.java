/*
 * Dagger members injector that sets NetworkConnectivityReceiver's networkConnectivityService
 * field. injectMembers fetches a service from the provider each time it runs and hands it to the
 * static setter. Generated components can also call that setter directly when they already hold a
 * service instance.
 */
package online.lanvavex.app;

import dagger.MembersInjector;

import javax.inject.Provider;

import online.lanvavex.app.data.NetworkConnectivityService;

public final class NetworkConnectivityReceiver_MembersInjector implements MembersInjector<NetworkConnectivityReceiver> {
  private final Provider<NetworkConnectivityService> networkConnectivityServiceProvider;

  public NetworkConnectivityReceiver_MembersInjector(
      Provider<NetworkConnectivityService> networkConnectivityServiceProvider) {
    this.networkConnectivityServiceProvider = networkConnectivityServiceProvider;
  }

  public static MembersInjector<NetworkConnectivityReceiver> create(
      Provider<NetworkConnectivityService> networkConnectivityServiceProvider) {
    return new NetworkConnectivityReceiver_MembersInjector(networkConnectivityServiceProvider);
  }

  @Override
  public void injectMembers(NetworkConnectivityReceiver instance) {
    injectNetworkConnectivityService(instance, networkConnectivityServiceProvider.get());
  }

  /**
   * Writes the field directly, so the field must not be private; no null check is made on the
   * service.
   */
  public static void injectNetworkConnectivityService(NetworkConnectivityReceiver instance,
      NetworkConnectivityService networkConnectivityService) {
    instance.networkConnectivityService = networkConnectivityService;
  }
}
