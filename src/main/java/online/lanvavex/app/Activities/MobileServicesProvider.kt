/*
 * Returns the mobile services object from the Injector singleton's config component, looked up on
 * every call.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.data.mobileservices.MobileServices
import online.lanvavex.app.presentation.di.Injector

internal object MobileServicesProvider : () -> MobileServices {
    override fun invoke(): MobileServices =
        Injector.getInstance().provideConfigComponent().mobileServices
}
