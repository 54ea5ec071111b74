/*
 * Holds a company's name, phone number and email, each defaulting to empty.
 */
package online.lanvavex.app.DataModels.brandinginfo

data class Company(
        val name: String = "",
        val phoneNumber: String = "",
        val email: String = ""
)
