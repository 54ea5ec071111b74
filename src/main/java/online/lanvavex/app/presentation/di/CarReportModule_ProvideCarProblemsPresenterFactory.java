/*
 * Supplies CarReportPresenter objects from CarReportModule.provideCarProblemsPresenter, taking the
 * path get, provideInstance, proxy, with a null result raised as a NullPointerException. The
 * factory itself keeps no presenter, so repeated get calls here each build a new one.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import online.lanvavex.app.presentation.presenter.CarReportPresenter;

public final class CarReportModule_ProvideCarProblemsPresenterFactory implements Factory<CarReportPresenter> {
  private final CarReportModule module;

  public CarReportModule_ProvideCarProblemsPresenterFactory(CarReportModule module) {
    this.module = module;
  }

  @Override
  public CarReportPresenter get() {
    return provideInstance(module);
  }

  public static CarReportPresenter provideInstance(CarReportModule module) {
    return proxyProvideCarProblemsPresenter(module);
  }

  public static CarReportModule_ProvideCarProblemsPresenterFactory create(CarReportModule module) {
    return new CarReportModule_ProvideCarProblemsPresenterFactory(module);
  }

  /**
   * The module method takes no arguments, so only the module instance is needed.
   */
  public static CarReportPresenter proxyProvideCarProblemsPresenter(CarReportModule instance) {
    return Preconditions.checkNotNull(instance.provideCarProblemsPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
