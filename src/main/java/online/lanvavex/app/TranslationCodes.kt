/*
 * Turns an Android string resource id into the code used to look it up in the translation table.
 * getCommonCode gets the resource's entry name and returns the mapped code, or the entry name
 * itself when it has no mapping. Several entry names can share one code.
 */
package online.lanvavex.app

object TranslationCodes
{
    // Keys are resource entry names and values are translation codes, for example "finish_rent"
    // and "cancel_book_or_finish_rent" both map to "car.window.finishrent".
    private val codes = mapOf(
        Pair("promo_instruction_percent", "freerides.describe"),
        Pair("promo_instruction_no_percent", "freerides.describe"),
        Pair("promo_invite_message", "freerides.button"),
        Pair("reserveTitle", "carview.reservebuttontitle"),
        Pair("cancel_book_or_finish_rent", "car.window.finishrent"),
        Pair("finish_rent", "car.window.finishrent"),
        Pair("cancel_book_button_title", "car.window.finishbook"),
        Pair("corporate", "corparative"),
        Pair("lockTitle", "carView.lockButtonTitle"),
        Pair("andSetParkingMode", "carView.lockButtonSubTitle"),
        Pair("unlockTitle", "carView.openCarNormalTitle"),
        Pair("and_start_the_rent_mode_subtitle", "carView.unlockButtonSubTitle"),
        Pair("parkButton", "car.window.park"),
        Pair("park_car_photo_dialog", "closecar.text"),
        Pair("are_you_really_want_to_finish_rent", "closecar.text"),
        Pair("scanTheCode", "qr.scanCode"),

        Pair("first_minutes_free", "carview.freeMinutes"),
        Pair("technician_organizations_button", "technician.viewOrganizations"),
        Pair("nav_menu_label_purchase_bonuses", "menu.purchaseBonuses")
    )

    fun getCommonCode( stringId: Int): String
    {
        // An id unknown to the resources makes getResourceEntryName throw
        // Resources.NotFoundException. For example, R.string.parkButton gives "parkButton", which
        // maps to "car.window.park".
        val mapKey = LanvaVexApplication.instance.resources.getResourceEntryName(stringId)

        if(codes.containsKey(mapKey))
        {
            // The key was just checked, so the value is a real string and not the text "null".
            return codes[mapKey].toString()
        }
        else
        {
            return mapKey
        }
    }
}
