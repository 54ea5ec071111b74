/*
 * Holds app-wide constants and global settings, and builds server URLs from the base URL held by
 * the session component's config repository. serverUrl is read again on each access, so
 * getImageUrl and passwordRestoreUrl follow any change to that repository. getPromoUrl builds an
 * invite link from the translated invite_link string or a sign-up path, then appends the user's
 * promo code.
 */
package online.lanvavex.app

import android.content.res.Resources

import online.lanvavex.app.DataModels.Country
import online.lanvavex.app.presentation.di.Injector

object Constants {
    const val Tag = "fleetapp";

    const val REQUEST_ATTACH_BANK_CARD_CODE = 888;
    const val RESULT_ATTACH_BANK_CARD_CANCEL_CODE = 999;
    const val REQUEST_CODE_PIN_ACTIVITY = 111;

    @JvmStatic
    val serverUrl: String
        get() = Injector.getInstance().provideSessionComponent().configRepository.baseUrl;

    fun getImageUrl(imageId:String): String {
        return "$serverUrl/CarModel/Image/" + imageId;
    }

    @JvmStatic
    val passwordRestoreUrl: String
        get() = "$serverUrl/Content/profile/index.html#/passwordrestore";

    var isRefreshZone = false;

    @JvmField
    var baseUrl = "";

    @JvmStatic
    fun getPromoUrl(resources: Resources): String {
        var url = Injector.getInstance().provideConfigComponent().configRepository.baseUrl
        // userData is force-unwrapped, so calling this with no user data in the session repository
        // throws.
        val userData = Injector.getInstance().provideSessionComponent().sessionRepository.userData!!
        var link: String? = TranslationTable.getString(R.string.invite_link);
        if(link == null || link.isEmpty())
            link = null;
        if(link == null)
            link = "$url/sign-up";

        // Picks the separator so the promo parameter joins any existing query: "a?x=1" becomes
        // "a?x=1&promo=..." and "a" becomes "a?promo=...".
        if(link.contains("?"))
            link += "&";
        else
            link += "?";

        link += "promo=" + userData.promoCode;

        return link;
    }


    @JvmField
    var isUseRegionSelection = false;

    @JvmField
    var countries = listOf<Country>();
}
