/*
 * Supplies UserSettingsRepository objects. Each get resolves the Context provider and passes that
 * Context through proxyProvideUserSettingsRepository to
 * ApplicationModule.provideUserSettingsRepository, which returns a new
 * UserPreferencesRepositoryImpl. A null result is turned into a NullPointerException. Because no
 * instance is kept, two get calls give two distinct repository objects over the same Context.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class ApplicationModule_ProvideUserSettingsRepositoryFactory implements Factory<UserSettingsRepository> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideUserSettingsRepositoryFactory(ApplicationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserSettingsRepository get() {
    return provideInstance(module, contextProvider);
  }

  public static UserSettingsRepository provideInstance(ApplicationModule module,
      Provider<Context> contextProvider) {
    // The Context is read during the call, so building the factory does not touch the provider.
    return proxyProvideUserSettingsRepository(module, contextProvider.get());
  }

  public static ApplicationModule_ProvideUserSettingsRepositoryFactory create(
      ApplicationModule module, Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideUserSettingsRepositoryFactory(module, contextProvider);
  }

  public static UserSettingsRepository proxyProvideUserSettingsRepository(ApplicationModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.provideUserSettingsRepository(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
