/*
 * Implements Dagger's MembersInjector for the support bottom sheet: it holds a provider for the
 * branding repository and, on each injectMembers call, takes an instance from it and writes it
 * into the sheet's package-visible field.
 */
package online.lanvavex.app;

import dagger.MembersInjector;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.BrandingDataRepository;

public final class SupportMenuBottomSheetDialog_MembersInjector implements MembersInjector<SupportMenuBottomSheetDialog> {
  private final Provider<BrandingDataRepository> mBrandingDataRepositoryProvider;

  public SupportMenuBottomSheetDialog_MembersInjector(
      Provider<BrandingDataRepository> mBrandingDataRepositoryProvider) {
    this.mBrandingDataRepositoryProvider = mBrandingDataRepositoryProvider;
  }

  public static MembersInjector<SupportMenuBottomSheetDialog> create(
      Provider<BrandingDataRepository> mBrandingDataRepositoryProvider) {
    return new SupportMenuBottomSheetDialog_MembersInjector(mBrandingDataRepositoryProvider);
  }

  @Override
  public void injectMembers(SupportMenuBottomSheetDialog instance) {
    // The provider is asked again on every call, so whether sheets share one repository depends on
    // the provider's scope.
    injectMBrandingDataRepository(instance, mBrandingDataRepositoryProvider.get());
  }

  public static void injectMBrandingDataRepository(SupportMenuBottomSheetDialog instance,
      BrandingDataRepository mBrandingDataRepository) {
    instance.mBrandingDataRepository = mBrandingDataRepository;
  }
}
