/*
 * Groups the branding link strings for help, rates, rules, policies, contract, refueling, consent
 * and insurance; every field defaults to an empty string.
 */
package online.lanvavex.app.DataModels.brandinginfo

data class Links(
    val helpUrl: String = "",
    val ratesUrl: String = "",
    val rulesUrl: String = "",
    val privacyPolicyUrl: String = "",
    val licenceAgreementUrl: String = "",
    val contractUrl: String = "",
    val refuelingRulesUrl: String = "",
    val privateDataProcessingConsent: String = "",
    val insuranceConditions: String = ""
)
