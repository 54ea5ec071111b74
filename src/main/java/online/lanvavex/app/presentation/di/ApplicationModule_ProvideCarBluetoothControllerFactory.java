/*
 * Supplies CarBluetoothController objects by passing a Context and a UserSettingsRepository, taken
 * from two held providers, to ApplicationModule.provideCarBluetoothController. Control runs from
 * get to provideInstance, which resolves both providers, and then to the proxy method, which calls
 * the module and null-checks the result. The providers are read again on every get, so each
 * controller gets whatever they return at that moment.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class ApplicationModule_ProvideCarBluetoothControllerFactory implements Factory<CarBluetoothController> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  /**
   * Queried on every get. If it builds a repository per call, each controller receives its own.
   */
  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public ApplicationModule_ProvideCarBluetoothControllerFactory(ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public CarBluetoothController get() {
    return provideInstance(module, contextProvider, userSettingsRepositoryProvider);
  }

  public static CarBluetoothController provideInstance(ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    // Java evaluates arguments left to right, so the Context is resolved before the repository. An
    // exception from either provider stops the call before the module method runs.
    return proxyProvideCarBluetoothController(module, contextProvider.get(), userSettingsRepositoryProvider.get());
  }

  public static ApplicationModule_ProvideCarBluetoothControllerFactory create(ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new ApplicationModule_ProvideCarBluetoothControllerFactory(module, contextProvider, userSettingsRepositoryProvider);
  }

  public static CarBluetoothController proxyProvideCarBluetoothController(ApplicationModule instance,
      Context context, UserSettingsRepository userSettingsRepository) {
    // A null from the module method becomes a NullPointerException with this message instead of
    // reaching the caller.
    return Preconditions.checkNotNull(instance.provideCarBluetoothController(context, userSettingsRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
