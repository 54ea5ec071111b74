/*
 * Builds a BankCard from one JSON object; the opt getters turn missing keys into empty strings,
 * zero or false instead of throwing.
 */
package online.lanvavex.app.DataModels;

import org.json.JSONObject;

public class BankCardMapper {

    public static final String ID = "Id";
    private static final String BANK_NAME = "BankName";
    private static final String BANK_CARD_NUMBER = "BankCardNumberLastDigits";
    private static final String CARD_TYPE = "CardType";
    private static final String IS_DEFAULT_CARD = "IsDefaultCard";

    /**
     * json must be non-null, since it is read without a check.
     */
    public static BankCard fromJson(JSONObject json) {
        BankCard card = new BankCard();

        card.mId = json.optString(ID);
        card.mBankName = json.optString(BANK_NAME);
        card.mBankCardNumber = json.optString(BANK_CARD_NUMBER);
        // A missing CardType reads as 0, which matches CardType.UNKNOWN.
        card.mCardType = json.optInt(CARD_TYPE);
        card.mIsDefaultCard = json.optBoolean(IS_DEFAULT_CARD);

        return card;
    }

}
