/*
 * Supplies the Scheduler produced by MapModule.provideScheduler. get() goes through
 * provideInstance to proxyProvideScheduler, which calls the module method with no inputs and
 * throws a NullPointerException if it returns null. Nothing is cached, so each get() calls
 * provideScheduler again.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import online.lanvavex.app.data.executor.Scheduler;

public final class MapModule_ProvideSchedulerFactory implements Factory<Scheduler> {
  private final MapModule module;

  public MapModule_ProvideSchedulerFactory(MapModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideInstance(module);
  }

  public static Scheduler provideInstance(MapModule module) {
    return proxyProvideScheduler(module);
  }

  public static MapModule_ProvideSchedulerFactory create(MapModule module) {
    return new MapModule_ProvideSchedulerFactory(module);
  }

  public static Scheduler proxyProvideScheduler(MapModule instance) {
    return Preconditions.checkNotNull(
        instance.provideScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
