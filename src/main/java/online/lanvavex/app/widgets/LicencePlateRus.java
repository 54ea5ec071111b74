/*
 * Spreads a plate across four bold views: one leading character, three middle characters, two
 * following characters and the rest as the region. Spaces are removed first, but case is kept as
 * given. Each slice is computed before any view is set, so a bad input leaves all four views
 * unchanged.
 */
package online.lanvavex.app.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import online.lanvavex.app.R;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.presentation.di.Injector;

public class LicencePlateRus extends LicencePlate {

    TextView mTextRegNumberLettersLeft;

    TextView mTextRegNumberLettersRight;

    TextView mTextRegNumber;

    TextView mTextRegNumberLettersRegion;

    public LicencePlateRus(Context context) {
        super(context);
    }

    public LicencePlateRus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LicencePlateRus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initializeView() {
        inflate(getContext(), R.layout.licence_plate_rus_layout,this);

        mTextRegNumber = (TextView) findViewById(ru.maturcar.app.R.id.textRegNumber);
        mTextRegNumberLettersLeft = (TextView) findViewById(R.id.textRegNumberLettersLeft);
        mTextRegNumberLettersRight = (TextView) findViewById(R.id.textRegNumberLettersRight);
        mTextRegNumberLettersRegion = (TextView) findViewById(R.id.textRegNumberRegion);

        TextView textRus = (TextView) findViewById(R.id.textRus);
        textRus.setTypeface(textRus.getTypeface(), Typeface.BOLD);

        mTextRegNumberLettersRight.setTypeface(mTextRegNumberLettersRight.getTypeface(), Typeface.BOLD);
        mTextRegNumberLettersLeft.setTypeface(mTextRegNumberLettersLeft.getTypeface(), Typeface.BOLD);
        mTextRegNumber.setTypeface(mTextRegNumber.getTypeface(), Typeface.BOLD);
        mTextRegNumberLettersRegion.setTypeface(mTextRegNumberLettersRegion.getTypeface(), Typeface.BOLD);
    }

    /**
     * Отображает номер машины в специальный блок.
     * @param carNumber номер автомобиля
     */
    @Override
    public void setCarNumber(String carNumber) {
        // The raw input, spaces included, is stored even if parsing fails below.
        mCarNumber = carNumber;
        try {
            // "A 123 BC 77" becomes "A123BC77", which gives left "A", middle "123", right "BC" and
            // region "77".
            String number = carNumber.replace(" ", "");
            String btw = number.substring(1,4);
            String left = number.substring(0,1);
            String right = number.substring(4,6);
            // With exactly six characters the region is empty. Fewer than six make one of the
            // substrings above throw first.
            String region = number.substring(6);

            mTextRegNumberLettersRight.setText(right);
            mTextRegNumberLettersLeft.setText(left);
            mTextRegNumber.setText(btw);
            mTextRegNumberLettersRegion.setText(region);

        } catch (Exception e) {
            AnalyticAggregator analyticAggregator = Injector.getInstance().provideApplicationComponent().getAnalyticAggregator();
            analyticAggregator.setCustomData("car_reg_number", carNumber);
            // Unlike the other plates, only a message is written here and the exception itself is
            // not passed on.
            analyticAggregator.writeLog("Invalid car number format");
        }
    }
}
