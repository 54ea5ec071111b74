/*
 * Formats a plate as two letters and four characters, "AB - 1234", in one bold view. All spaces
 * are removed first, and this compacted value, not the raw input, is what gets stored and logged.
 */
package online.lanvavex.app.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import online.lanvavex.app.R;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.presentation.di.Injector;

public class LicencePlateLv extends LicencePlate {

    TextView mTextRegNumber;

    public LicencePlateLv(Context context) {
        super(context);
    }

    public LicencePlateLv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LicencePlateLv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initializeView() {
        inflate(getContext(), R.layout.licence_plate_lv_layout,this);

        mTextRegNumber = findViewById(ru.maturcar.app.R.id.textRegNumber);
        mTextRegNumber.setTypeface(mTextRegNumber.getTypeface(), Typeface.BOLD);

        TextView textLv = findViewById(R.id.textGe);
        textLv.setTypeface(textLv.getTypeface(), Typeface.BOLD);


    }
    /**
     * Отображает номер машины в специальный блок.
     * @param carNumber номер автомобиля
     */
    @Override
    public void setCarNumber(String carNumber) {
        // Every space is removed, so "ab 1234" and "ab1234" both become "ab1234".
        String number = carNumber.replace(" ", "");
        mCarNumber = number;

        try {
            String upperNumber = number.toUpperCase();

            // "ab 1234" gives "AB" and "1234". Characters after the sixth are dropped. With fewer
            // than six, substring throws and the view keeps its earlier text.
            String letters = upperNumber.substring(0, 2);
            String numbers = upperNumber.substring(2, 6);

            String formatedNumber = letters + " - " + numbers; // AB - 1234

            mTextRegNumber.setText(formatedNumber);
        } catch (Exception e) {
            // Logs the compacted number with the exception, not the caller's raw text.
            AnalyticAggregator analyticAggregator = Injector.getInstance().provideApplicationComponent().getAnalyticAggregator();
            analyticAggregator.setCustomData("car_reg_number", number);
            analyticAggregator.logException(e, "Invalid car number format");
        }
    }
}
