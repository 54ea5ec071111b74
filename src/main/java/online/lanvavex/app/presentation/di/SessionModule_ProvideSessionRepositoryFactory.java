/*
 * Supplies SessionRepository to Dagger by calling SessionModule.provideSessionRepository with five
 * dependencies: a NetworkExecutor, the RestApi, UserSettingsRepository, PushService and
 * AnalyticAggregator. The constructor and create only store the module and the five providers.
 * get() passes them to provideInstance, which resolves every provider at call time. It forwards
 * the values to proxyProvideSessionRepository, where a null result is rejected.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class SessionModule_ProvideSessionRepositoryFactory implements Factory<SessionRepository> {
  private final SessionModule module;

  private final Provider<NetworkExecutor> networkExecutorProvider;

  /**
   * This provider supplies the RestApi, which becomes the module method's second argument.
   */
  private final Provider<RestApi> backendServiceProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<PushService> pushServiceProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  public SessionModule_ProvideSessionRepositoryFactory(
      SessionModule module,
      Provider<NetworkExecutor> networkExecutorProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<PushService> pushServiceProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    // Fields are final and set once. A null provider is not checked here; it would fail only when
    // get() dereferences it.
    this.module = module;
    this.networkExecutorProvider = networkExecutorProvider;
    this.backendServiceProvider = backendServiceProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.pushServiceProvider = pushServiceProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
  }

  @Override
  public SessionRepository get() {
    // Each get() repeats the full resolution of all five providers and the module call.
    return provideInstance(
        module,
        networkExecutorProvider,
        backendServiceProvider,
        userSettingsRepositoryProvider,
        pushServiceProvider,
        analyticAggregatorProvider);
  }

  public static SessionRepository provideInstance(
      SessionModule module,
      Provider<NetworkExecutor> networkExecutorProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<PushService> pushServiceProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    // Providers are resolved left to right in parameter order, so their own construction happens
    // in that order before the module method runs.
    return proxyProvideSessionRepository(
        module,
        networkExecutorProvider.get(),
        backendServiceProvider.get(),
        userSettingsRepositoryProvider.get(),
        pushServiceProvider.get(),
        analyticAggregatorProvider.get());
  }

  public static SessionModule_ProvideSessionRepositoryFactory create(
      SessionModule module,
      Provider<NetworkExecutor> networkExecutorProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<PushService> pushServiceProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    // No provider is resolved here, so no dependency is built until get() runs.
    return new SessionModule_ProvideSessionRepositoryFactory(
        module,
        networkExecutorProvider,
        backendServiceProvider,
        userSettingsRepositoryProvider,
        pushServiceProvider,
        analyticAggregatorProvider);
  }

  /** Proxies {@link SessionModule#provideSessionRepository(NetworkExecutor, RestApi, UserSettingsRepository, PushService, AnalyticAggregator)}. */
  public static SessionRepository proxyProvideSessionRepository(
      SessionModule instance,
      NetworkExecutor networkExecutor,
      RestApi backendService,
      UserSettingsRepository userSettingsRepository,
      PushService pushService,
      AnalyticAggregator analyticAggregator) {
    // A non-null result from the module is returned unchanged. Null triggers a
    // NullPointerException carrying this message, so no caller gets a null SessionRepository.
    return Preconditions.checkNotNull(
        instance.provideSessionRepository(
            networkExecutor, backendService, userSettingsRepository, pushService, analyticAggregator),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
