/*
 * Dagger factory for VoucherPresenter with a single ActivateVoucherUseCase provider. It sits in
 * the presenter's package, which lets it call the package-private constructor.
 */
package online.lanvavex.app.presentation.presenter;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.domain.interactor.ActivateVoucherUseCase;

public final class VoucherPresenter_Factory implements Factory<VoucherPresenter> {
  private final Provider<ActivateVoucherUseCase> activateVoucherUseCaseProvider;

  public VoucherPresenter_Factory(Provider<ActivateVoucherUseCase> activateVoucherUseCaseProvider) {
    this.activateVoucherUseCaseProvider = activateVoucherUseCaseProvider;
  }

  @Override
  public VoucherPresenter get() {
    return provideInstance(activateVoucherUseCaseProvider);
  }

  public static VoucherPresenter provideInstance(
      Provider<ActivateVoucherUseCase> activateVoucherUseCaseProvider) {
    // The provider is resolved on each call, so every get() yields a separate presenter instance.
    return new VoucherPresenter(activateVoucherUseCaseProvider.get());
  }

  public static VoucherPresenter_Factory create(
      Provider<ActivateVoucherUseCase> activateVoucherUseCaseProvider) {
    return new VoucherPresenter_Factory(activateVoucherUseCaseProvider);
  }

  /**
   * Builds directly from an already-resolved use case, without a provider.
   */
  public static VoucherPresenter newVoucherPresenter(ActivateVoucherUseCase activateVoucherUseCase) {
    return new VoucherPresenter(activateVoucherUseCase);
  }
}
