/*
 * Checks a registration form and collects every problem instead of stopping at the first. execute
 * clears the shared error list, runs each field check in a fixed order and returns that list. Each
 * validate method appends at most one error for its field, so the returned order follows the call
 * order in execute. Public flags switch off the age, driving-experience and agreement checks.
 * Password checks run only when branding info exists and its mode is not SMS. Called alone, the
 * per-field methods append to the same list without clearing it.
 */
package online.lanvavex.app.domain.interactor

import android.net.Uri
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.presentation.view.RegistrationView
import online.lanvavex.app.presentation.view.RegistrationView.RegistrationInputError
import online.lanvavex.app.presentation.view.RegistrationView.RegistrationInputError.*
import online.lanvavex.app.presentation.view.RegistrationView.RegistrationModel

class ValidateRegistrationInputUseCase {

    /**
     * Reused across calls: execute returns this same instance, so a list kept from one call is
     * emptied and refilled by the next.
     */
    var registrationInputErrors: ArrayList<RegistrationView.RegistrationInputError> = ArrayList()
    /**
     * Each flag defaults to true; setting one to false before execute drops that check and its
     * error from the result.
     */
    var validateContractAgreement = true
    var validateTermsOfUse = true
    var validatePersonalDataAgreement = true

    var validateIsHaveDriveExperience = true
    var validateIsOlderThan = true


    fun execute(inputDataModel: RegistrationModel, info: BrandingInfo?): ArrayList<RegistrationInputError> {
        registrationInputErrors.clear()
        validateSurname(inputDataModel.surname)
        validateName(inputDataModel.name)
        validateEmail(inputDataModel.email)
        validatePhoneNumber(inputDataModel.phoneNumber)
        // The confirmation is compared only once the password itself passes, so at most one
        // password error is reported.
        validatePassword(inputDataModel.password, inputDataModel.passwordConfirmation, info)
        if(validateIsOlderThan){validateOlderThan(inputDataModel.isOlderThan)}
        if(validateIsHaveDriveExperience){validateDrivingExperience(inputDataModel.isHaveDriveExperience)}
        validatePassportFirstPage(inputDataModel.passportFirstPage)
        validatePassportRegistrationPage(inputDataModel.passportRegistrationPage)
        validateDriveLicenseFront(inputDataModel.driveLicenseFront)
        validateDriveLicenseBack(inputDataModel.driveLicenseBack)
        validateSelfieDriveLicense(inputDataModel.selfieDriveLicense)
        if(validateTermsOfUse) { validateTermOfUse(inputDataModel.termOfUse) }
        if(validateContractAgreement) { validateContractAgreement(inputDataModel.contractAgreement) }
        if(validatePersonalDataAgreement) { validatePersonalDataAgree(inputDataModel.personalDataAgree)}
        return registrationInputErrors
    }

    fun validateName(name: String) {
        if (name.isEmpty())
            registrationInputErrors.add(EmptyName)
    }

    fun validateSurname(surname: String) {
        if (surname.isEmpty())
            registrationInputErrors.add(EmptySurname)
    }

    fun validateEmail(email: String) {
        // Only requires an @ somewhere, so "a@" passes while "name.example.com" fails.
        if (!email.contains("@"))
            registrationInputErrors.add(IncorrectEmail)
    }

    fun validatePhoneNumber(phoneNumber: String) {
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        try {
            // With no default region, libphonenumber can parse only numbers in international form
            // with a leading + and country code. Anything else throws and is reported the same way
            // as a number that parses but is not valid.
            val parsedPhoneNumber = phoneNumberUtil.parse(phoneNumber, null)
            val isValidNumber = phoneNumberUtil.isValidNumber(parsedPhoneNumber)
            if (!isValidNumber) {
                registrationInputErrors.add(IncorrectPhoneNumber)
            }
        } catch (e: NumberParseException) {
            registrationInputErrors.add(IncorrectPhoneNumber)
        }
    }


    fun validatePassword(password: String, passwordConfirmation: String, info: BrandingInfo?) {
        // With no branding info or with SMS authentication, neither the password nor its
        // confirmation is checked.
        if (info == null || info.authentication.authenticationMode == AuthMode.Sms) {
            return
        }
        if (password.length < 6) {
            registrationInputErrors.add(IncorrectPassword)
            return
        }
        // Requires at least three distinct characters: the loop collects unseen characters and
        // stops as soon as it has three, while reaching the last index first means too few.
        // "aaaaab" ends with two and fails. "aabbbc" gets its third at the last index and breaks
        // before that check, so it passes.
        val chars = ArrayList<Char>()
        for (i in 0..password.length - 1) {
            if (!chars.contains(password[i]))
                chars.add(password[i])
            if (chars.size == 3)
                break
            if (i == password.length - 1) {
                registrationInputErrors.add(IncorrectPassword)
                return
            }

        }
        // Reached only when both the length and the variety checks pass.
        validatePasswordConfirmation(password, passwordConfirmation)
    }

    fun validatePasswordConfirmation(password: String, passwordConfirmation: String) {
        if (password != passwordConfirmation)
            registrationInputErrors.add(IncorrectPasswordConfirmation)
    }

    fun validateOlderThan(isOlderThan: Boolean){
        if(!isOlderThan){
            registrationInputErrors.add(RegistrationView.RegistrationInputError.notOlderThanError)
        }
    }

    fun validateDrivingExperience(isHaveDriveExperience: Boolean){
        if(!isHaveDriveExperience){
            registrationInputErrors.add(RegistrationView.RegistrationInputError.noDrivingExperienceError)
        }
    }

    /**
     * Each document image only has to be present; the Uri is not opened or inspected here.
     */
    fun validatePassportFirstPage(passportFirstPage: Uri?) {
        if (passportFirstPage == null)
            registrationInputErrors.add(EmptyPassportFirstPage)

    }

    fun validatePassportRegistrationPage(passportRegistrationPage: Uri?) {
        if (passportRegistrationPage == null)
            registrationInputErrors.add(EmptyPassportRegistrationPage)

    }

    fun validateDriveLicenseFront(driveLicenseFront: Uri?) {
        if (driveLicenseFront == null)
            registrationInputErrors.add(EmptyDriveLicenseFront)

    }

    fun validateDriveLicenseBack(driveLicenseBack: Uri?) {
        if (driveLicenseBack == null)
            registrationInputErrors.add(EmptyDriveLicenseBack)

    }

    fun validateSelfieDriveLicense(selfieDriveLicense: Uri?) {
        if (selfieDriveLicense == null)
            registrationInputErrors.add(EmptySelfieDriveLicense)

    }

    /**
     * A false value means the box was not ticked, which adds the matching Disagree error; the same
     * rule holds for the two agreement checks below.
     */
    fun validateTermOfUse(termOfUse: Boolean) {
        if (!termOfUse)
            registrationInputErrors.add(DisagreeTermOfUse)
    }

    fun validatePersonalDataAgree(personalDataAgree: Boolean) {
        if (!personalDataAgree)
            registrationInputErrors.add(DisagreePersonalData)
    }

    fun validateContractAgreement(contractAgreement: Boolean) {
        if (!contractAgreement)
            registrationInputErrors.add(DisagreeContractAgreement)
    }
}
