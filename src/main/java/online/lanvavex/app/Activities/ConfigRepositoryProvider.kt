/*
 * Returns the config repository held by the Injector singleton's config component, looked up on
 * each call.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.presentation.di.Injector

internal object ConfigRepositoryProvider : () -> ConfigRepository {
    override fun invoke(): ConfigRepository = Injector.getInstance().provideConfigComponent().configRepository
}
