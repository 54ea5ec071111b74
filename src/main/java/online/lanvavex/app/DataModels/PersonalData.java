/*
 * Profile fields of the user, each an empty string until PersonalDataMapper fills it.
 */
package online.lanvavex.app.DataModels;

public class PersonalData{
    public String mName = "";
    public String mSurname = "";
    public String mPatronymic = "";
    public String mEmail = "";
    public String mMobilePhoneNumber = "";
    public String mOwnPromoCode = "";
}
