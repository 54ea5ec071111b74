/*
 * Builds PersonalData from the "fio" object nested in a reply; all six fields, including email,
 * phone and promo code, are read inside "fio" rather than at the top level.
 */
package online.lanvavex.app.DataModels;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataMapper {

    public static final String NAME = "name";
    private static final String SURNAME = "surname";
    private static final String PATRONYMIC = "patronymic";
    private static final String EMAIL = "email";
    private static final String PHONE_NUMBER = "mobilePhoneNumber";
    private static final String PROMO_CODE = "ownPromoCode";
    private static final String FIO = "fio";

    public static PersonalData fromJson(JSONObject json) throws JSONException {
        PersonalData personalData = new PersonalData();

        // getJSONObject throws JSONException when "fio" is missing or is not an object, so callers
        // must handle it; keys missing inside it give empty strings.
        JSONObject jsonFIO = json.getJSONObject(FIO);
        personalData.mName = jsonFIO.optString(NAME);
        personalData.mSurname = jsonFIO.optString(SURNAME);
        personalData.mPatronymic = jsonFIO.optString(PATRONYMIC);
        personalData.mEmail = jsonFIO.optString(EMAIL);
        personalData.mMobilePhoneNumber = jsonFIO.optString(PHONE_NUMBER);
        personalData.mOwnPromoCode = jsonFIO.optString(PROMO_CODE);

        return personalData;
    }

}
