/*
 * Supplies the branding data repository from the config component of the Injector singleton,
 * looked up again on every call.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.presentation.di.Injector

internal object BrandingDataRepositoryProvider : () -> BrandingDataRepository {
    override fun invoke(): BrandingDataRepository =
        Injector.getInstance().provideConfigComponent().brandingDataRepository
}
