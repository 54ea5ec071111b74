/*
 * Groups the branding configuration sections, each with a default, and builds currency labels. The
 * base symbol comes from i18n or, when that is empty, from a string resource. The per-km and
 * per-minute labels append their suffix resources to that base.
 */
package online.lanvavex.app.DataModels.brandinginfo

import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.DataModels.Settings
import online.lanvavex.app.DataModels.TranslationTableJson
import online.lanvavex.app.R

data class BrandingInfo(val company: Company = Company(),
                        val i18n: Internationalization = Internationalization(),
                        val restrictions: Restrictions = Restrictions(),
                        val bonuses: Bonuses = Bonuses(),
                        val settings: Settings = Settings(),
                        val authentication: AuthenticationSettings = AuthenticationSettings(),
                        val signUpDocuments: List<SignUpDocuments> = emptyList(),
                        val licenceAgreementUrl: String? = null,
                        val socialMedia: SocialMedia? = null,
                        val links: Links? = null,
                        val translationTable: TranslationTableJson? = null
) {
    /**
     * Reads resources through the application singleton, so that instance must exist before any
     * currency method runs.
     */
    private fun getString(resId: Int): String = LanvaVexApplication.instance.getString(resId)

    /**
     * An empty symbol falls back to R.string.rub, while a symbol such as "$" is returned as is.
     */
    fun getCurrency(): String = i18n.currencySymbol.takeIf { it.isNotEmpty() } ?: getString(R.string.rub)
    fun getCurrencyKm(): String = getCurrency() + getString(R.string.rub_km)
    fun getCurrencyMin(): String = getCurrency() + getString(R.string.rub_min)
}
