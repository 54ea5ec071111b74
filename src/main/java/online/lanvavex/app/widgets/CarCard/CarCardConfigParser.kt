/*
 * Turns a JSON string into a CarCardConfig with Gson, using custom deserializers for three enums
 * whose JSON values are strings. Unrecognized strings map to fallback values rather than aborting
 * the parse: NO_ORDER for stages and UNKNOWN for vehicle types and rows. Parsing happens once,
 * eagerly, in the constructor, so the instance that getInstance returns already holds the finished
 * config. Malformed JSON surfaces as a Gson exception thrown from getInstance.
 */
package online.lanvavex.app.widgets.CarCard

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class CarCardConfigParser private constructor(configString: String) {
    /**
     * The adapters apply wherever these enum types occur in the CarCardConfig object graph,
     * including inside lists of panels and rows.
     */
    val config: CarCardConfig = GsonBuilder()
            .registerTypeAdapter(
                OrderStage::class.java,
                JsonDeserializer { json: JsonElement, _: Type?, _: JsonDeserializationContext? ->
                    when (json.asString) {
                        "NoOrder" -> OrderStage.NO_ORDER
                        "Book" -> OrderStage.BOOK
                        "Park" -> OrderStage.PARK
                        "Drive" -> OrderStage.DRIVE
                        else -> OrderStage.NO_ORDER
                    }
                })
            .registerTypeAdapter(
                VehicleType::class.java,
                JsonDeserializer { json: JsonElement, _: Type?, _: JsonDeserializationContext? ->
                    when (json.asString) {
                        "Default" -> VehicleType.DEFAULT
                        "Scooter" -> VehicleType.SCOOTER
                        else -> VehicleType.UNKNOWN
                    }
                })
            .registerTypeAdapter(
                CarCardRow::class.java,
                JsonDeserializer { json: JsonElement, _: Type?, _: JsonDeserializationContext? ->
                    when (json.asString) {
                        "Brief" -> CarCardRow.BRIEF
                        "ReserveButton" -> CarCardRow.RESERVE_BUTTON
                        "Rates" -> CarCardRow.RATES
                        "Directions" -> CarCardRow.DIRECTIONS
                        "ScanQRButton" -> CarCardRow.SCAN_QR_BUTTON
                        "CurrentOrder" -> CarCardRow.CURRENT_RATE
                        "InspectButton" -> CarCardRow.INSPECT_BUTTON
                        "OpenButton" -> CarCardRow.OPEN_BUTTON
                        "FinishButton" -> CarCardRow.FINISH_BUTTON
                        "CloseButton" -> CarCardRow.CLOSE_BUTTON
                        "TellAboutTheProblems" -> CarCardRow.TELL_ABOUT_THE_PROBLEM
                        "CancelBookButton" -> CarCardRow.CANCEL_BOOK_BUTTON
                        "ShowRatesLinkButton" -> CarCardRow.SHOW_RATES_LINK_BUTTON
                        "TechnicianPanel" -> CarCardRow.TECHNICIAN_PANEL
                        else -> CarCardRow.UNKNOWN
                    }
                })
            .create().fromJson(configString, object : TypeToken<CarCardConfig>() {}.type)

    companion object{
        // Each call builds a new parser and parses the string again; nothing is cached between
        // calls.
        fun getInstance(configString: String): CarCardConfigParser {
            return CarCardConfigParser(configString)
        }
    }
}
