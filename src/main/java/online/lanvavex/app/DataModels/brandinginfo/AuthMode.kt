/*
 * Defines the two sign-in modes and a Gson deserializer that maps the server's integer code to one
 * of them. Unknown codes fall back to Password and are reported to the analytics aggregator, so
 * parsing carries on.
 */
package online.lanvavex.app.DataModels.brandinginfo

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import online.lanvavex.app.presentation.di.Injector

enum class AuthMode {
    Sms, Password;

    object TypeAdapter: JsonDeserializer<AuthMode> {
        override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): AuthMode {
            // asInt reads the element as a number; only numeric codes other than 1 and 2 reach the
            // else branch.
            val mode = json.asInt
            val authMode: AuthMode
            when (mode) {
                1 -> authMode = Password
                2 -> authMode = Sms
                else -> {
                    // An unrecognised code such as 3 still yields Password, and the exception is
                    // only logged, with null as the second argument.
                    authMode = Password
                    Injector.getInstance().provideApplicationComponent().analyticAggregator.logException(
                        IllegalArgumentException(
                            "Unexpected auth mode: $mode; Occurred in " +
                                    TypeAdapter::class.java.simpleName
                        ),
                        null
                    )
                }
            }
            return authMode
        }
    }
}
