/*
 * Dagger factory that builds CheckForAppUpdateUseCase from a ConfigRepository provider. get() and
 * provideInstance() resolve the provider on every call, so each call yields a new use case.
 * create() wraps a provider in a factory, and newCheckForAppUpdateUseCase() skips providers and
 * takes a ready repository.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.ConfigRepository;

public final class CheckForAppUpdateUseCase_Factory implements Factory<CheckForAppUpdateUseCase> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  public CheckForAppUpdateUseCase_Factory(Provider<ConfigRepository> configRepositoryProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public CheckForAppUpdateUseCase get() {
    return provideInstance(configRepositoryProvider);
  }

  public static CheckForAppUpdateUseCase provideInstance(
      Provider<ConfigRepository> configRepositoryProvider) {
    // The provider is queried here, when an instance is built, not when the factory is created.
    return new CheckForAppUpdateUseCase(configRepositoryProvider.get());
  }

  public static CheckForAppUpdateUseCase_Factory create(
      Provider<ConfigRepository> configRepositoryProvider) {
    return new CheckForAppUpdateUseCase_Factory(configRepositoryProvider);
  }

  public static CheckForAppUpdateUseCase newCheckForAppUpdateUseCase(
      ConfigRepository configRepository) {
    return new CheckForAppUpdateUseCase(configRepository);
  }
}
