/*
 * Unwraps a NullableWrapper to its session data, which may be null, as a plain function object.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.utils.NullableWrapper

internal object SessionDataExtractor : (NullableWrapper<SessionData>) -> SessionData? {
    override fun invoke(wrapper: NullableWrapper<SessionData>): SessionData? =
        wrapper.value
}
