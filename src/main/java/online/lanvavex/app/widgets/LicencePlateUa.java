/*
 * Formats a plate as two letters, four characters and two letters in one bold view, "AB  1234 AB".
 * The raw number is stored, spaces are removed only for parsing, and a too-short number is logged
 * instead of shown.
 */
package online.lanvavex.app.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import online.lanvavex.app.R;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.presentation.di.Injector;

public class LicencePlateUa extends LicencePlate {

    TextView mTextRegNumber;

    public LicencePlateUa(Context context) {
        super(context);
    }

    public LicencePlateUa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LicencePlateUa(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initializeView() {
        inflate(getContext(), R.layout.licence_plate_ua_layout,this);

        mTextRegNumber = findViewById(ru.maturcar.app.R.id.textRegNumber);
        mTextRegNumber.setTypeface(mTextRegNumber.getTypeface(), Typeface.BOLD);
    }

    /**
     * Отображает номер машины в специальный блок.
     * @param carNumber номер автомобиля
     */
    @Override
    public void setCarNumber(String carNumber) {
        // Stored before the spaces are stripped, so the field keeps the caller's spacing, while
        // the log below receives the stripped value.
        mCarNumber = carNumber;
        carNumber = carNumber.replace(" ", "");

        try {
            String upperNumber = carNumber.toUpperCase();

            String letters = upperNumber.substring(0, 2);
            String numbers = upperNumber.substring(2, 6);
            // Needs at least 8 characters: "aa 1234 bb" becomes "AA1234BB", which gives "AA",
            // "1234" and "BB". Extra characters are dropped, and fewer than 8 throw.
            String lettersBack = upperNumber.substring(6, 8);

            String separator = " ";


            // Two spaces come after the first letters and the separator's single space comes
            // before the last two.
            String formatedNumber = letters + "  " + numbers + separator + lettersBack; // AB  1234 AB
            mTextRegNumber.setText(formatedNumber);
        } catch (Exception e) {
            AnalyticAggregator analyticAggregator = Injector.getInstance().provideApplicationComponent().getAnalyticAggregator();
            analyticAggregator.setCustomData("car_reg_number", carNumber);
            analyticAggregator.logException(e, "Invalid car number format");
        }
    }
}
