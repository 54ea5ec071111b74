package online.lanvavex.app.presentation.activity

import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.presentation.di.Injector

/**
 * Supplies the branding data repository from the config component.
 */
internal object RegistrationActivityBrandingDataRepository2 : () -> BrandingDataRepository
{
    // Each call asks the injector again, so the repository's lifetime is that of the config
    // component.
    override fun invoke(): BrandingDataRepository
            = Injector.getInstance().provideConfigComponent().brandingDataRepository
}
