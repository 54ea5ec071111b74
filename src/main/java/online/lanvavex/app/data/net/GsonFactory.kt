/*
 * Builds a new Gson on every call, with HTML escaping off and custom adapters for Joda date types,
 * LockParameters and AuthMode; as a Function0 it can be passed wherever a Gson supplier is
 * expected.
 */
package online.lanvavex.app.data.net

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import online.lanvavex.app.DataModels.LockParameters
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import org.joda.time.DateTime
import org.joda.time.LocalDateTime

internal object GsonFactory : Function0<Gson> {

    override fun invoke(): Gson = GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(LocalDateTime::class.java, BackendServiceKt.LocalDateTimeTypeConverter)
            .registerTypeAdapter(LockParameters::class.java, BackendServiceKt.LockParamsTypeConverter)
            .registerTypeAdapter(DateTime::class.java, BackendServiceKt.DateTimeTypeConverter)
            .registerTypeAdapter(AuthMode::class.java, AuthMode.TypeAdapter)
            .create()
}
