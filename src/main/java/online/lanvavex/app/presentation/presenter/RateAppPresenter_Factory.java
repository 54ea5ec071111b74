/*
 * Creates RateAppPresenter for Dagger from a RateAppInteractor provider. get() reads the provider
 * once per call and builds a new presenter. create() wraps a provider in a factory, and
 * newRateAppPresenter() builds from an interactor already in hand.
 */
package online.lanvavex.app.presentation.presenter;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.domain.interactor.RateAppInteractor;

@SuppressWarnings("WeakerAccess")
public final class RateAppPresenter_Factory implements Factory<RateAppPresenter> {
  private final Provider<RateAppInteractor> rateAppInteractorProvider;

  public RateAppPresenter_Factory(Provider<RateAppInteractor> rateAppInteractorProvider) {
    this.rateAppInteractorProvider = rateAppInteractorProvider;
  }

  @Override
  public RateAppPresenter get() {
    return provideInstance(rateAppInteractorProvider);
  }

  /**
   * Nothing is cached, so two calls give two presenters, each holding whatever the provider
   * returns.
   */
  public static RateAppPresenter provideInstance(
      Provider<RateAppInteractor> rateAppInteractorProvider) {
    return new RateAppPresenter(rateAppInteractorProvider.get());
  }

  public static RateAppPresenter_Factory create(
      Provider<RateAppInteractor> rateAppInteractorProvider) {
    return new RateAppPresenter_Factory(rateAppInteractorProvider);
  }

  public static RateAppPresenter newRateAppPresenter(RateAppInteractor rateAppInteractor) {
    return new RateAppPresenter(rateAppInteractor);
  }
}
