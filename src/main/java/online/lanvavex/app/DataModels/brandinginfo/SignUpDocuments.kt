/*
 * Describes a sign-up document by name, confirmation text and URL, and exposes a Gson list type
 * for it.
 */
package online.lanvavex.app.DataModels.brandinginfo

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

data class SignUpDocuments(
        val documentName: String = "",
        val confirmationString: String = "",
        val url: String = ""
) {
    companion object {
        /**
         * The anonymous TypeToken subclass keeps the List element type despite erasure; it is
         * built once, on first access.
         */
        val typeToken: Type by lazy { object : TypeToken<List<SignUpDocuments>>(){}.type }
    }
}
