/*
 * Supplies AnalyticAggregator objects. get and provideInstance both end in
 * proxyProvideAnalyticAggregator, which calls ApplicationModule.provideAnalyticAggregator and
 * turns a null result into a NullPointerException carrying the fixed message. Nothing is cached,
 * so every get yields a new AnalyticAggregatorImpl.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import online.lanvavex.app.data.AnalyticAggregator;

public final class ApplicationModule_ProvideAnalyticAggregatorFactory implements Factory<AnalyticAggregator> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideAnalyticAggregatorFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public AnalyticAggregator get() {
    return provideInstance(module);
  }

  public static AnalyticAggregator provideInstance(ApplicationModule module) {
    return proxyProvideAnalyticAggregator(module);
  }

  /**
   * Static alternative to the constructor. The module passed in serves every later get call.
   */
  public static ApplicationModule_ProvideAnalyticAggregatorFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideAnalyticAggregatorFactory(module);
  }

  public static AnalyticAggregator proxyProvideAnalyticAggregator(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideAnalyticAggregator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
