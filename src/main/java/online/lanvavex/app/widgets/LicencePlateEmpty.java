/*
 * Plate view with no country-specific layout. It shows the number in bold with spaces removed and
 * no other reformatting. Unlike the other plates, it stores the number as given, and it records
 * failures with writeLog instead of logException.
 */
package online.lanvavex.app.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import online.lanvavex.app.R;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.presentation.di.Injector;

public class LicencePlateEmpty extends LicencePlate {
    TextView mTextRegNumber;

    public LicencePlateEmpty(Context context) {
        super(context);
    }

    public LicencePlateEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LicencePlateEmpty(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initializeView() {
        ViewGroup.inflate(getContext(), R.layout.licence_plate_empty_layout, this);
        mTextRegNumber = findViewById(ru.maturcar.app.R.id.textRegNumber);
        mTextRegNumber.setTypeface(mTextRegNumber.getTypeface(), Typeface.BOLD);
    }

    @Override
    public void setCarNumber(String carNumber) {
        mCarNumber = carNumber;
        try {
            // Spaces are removed only for display, and letter case is kept, so "a 123 BC" shows as
            // "a123BC". mCarNumber keeps the spaces. A null number throws inside the try, so the
            // catch logs it.
            String filtered = mCarNumber.replace(" ", "");

            String formatted = filtered;
            mTextRegNumber.setText(formatted);
        } catch (Exception ex) {
            AnalyticAggregator analyticAggregator = Injector.getInstance().provideApplicationComponent().getAnalyticAggregator();
            analyticAggregator.setCustomData("car_reg_number", carNumber);
            analyticAggregator.writeLog("Invalid car number format");
        }
    }
}
