/*
 * Holds one saved bank card, with empty, unknown-type, non-default values until a mapper fills it.
 */
package online.lanvavex.app.DataModels;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BankCard {

    public String mId = "";
    public String mBankCardNumber = "";
    public String mBankName = "";
    public @CardType
    int mCardType = CardType.UNKNOWN;
    public boolean mIsDefaultCard = false;

    /**
     * SOURCE retention drops this marker when compiled, so mCardType stays a plain int that also
     * accepts values beyond 0 to 11.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CardType {
        int UNKNOWN = 0;
        int VISA = 1;
        int VISA_ELECTRON = 2;
        int MASTER_CARD = 3;
        int MAESTRO = 4;
        int AMERICAN_EXPRESS = 5;
        int UNION_PAY = 6;
        int JCB = 7;
        int CUP = 8;
        int MIR = 9;
        int AMEX = 10;
        int G_PAY = 11;
    }

}
