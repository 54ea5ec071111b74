/*
 * Builds PromoPresenter instances for Dagger from a session repository and a branding data
 * repository. The instance get() passes both stored providers to provideInstance, which reads one
 * value from each and hands them to the constructor. create() only wraps the providers.
 * newPromoPresenter() skips providers when the caller already holds both repositories.
 */
package online.lanvavex.app.presentation.presenter;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.SessionRepository;

@SuppressWarnings("WeakerAccess")
public final class PromoPresenter_Factory implements Factory<PromoPresenter> {
  /**
   * This provider is queried again on every get(). Whether it returns the same repository each
   * time depends on its binding.
   */
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  public PromoPresenter_Factory(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
  }

  @Override
  public PromoPresenter get() {
    return provideInstance(sessionRepositoryProvider, brandingDataRepositoryProvider);
  }

  /**
   * Each call builds a new PromoPresenter, because this class keeps no instance between calls.
   */
  public static PromoPresenter provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    return new PromoPresenter(
        sessionRepositoryProvider.get(), brandingDataRepositoryProvider.get());
  }

  public static PromoPresenter_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    return new PromoPresenter_Factory(
        sessionRepositoryProvider, brandingDataRepositoryProvider);
  }

  public static PromoPresenter newPromoPresenter(
      SessionRepository sessionRepository, BrandingDataRepository brandingDataRepository) {
    return new PromoPresenter(sessionRepository, brandingDataRepository);
  }
}
