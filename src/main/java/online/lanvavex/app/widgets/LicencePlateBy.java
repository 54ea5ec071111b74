/*
 * Plate view that inflates its own layout, bolds the number and the label next to it, and shows
 * the number as two groups of four characters. setCarNumber strips spaces and upper-cases the
 * input. A number too short for the split is logged with the analytics aggregator, together with
 * the raw value.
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

public class LicencePlateBy extends LicencePlate {
    TextView mTextRegNumber;

    public LicencePlateBy(Context context) {
        super(context);
    }

    public LicencePlateBy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LicencePlateBy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initializeView() {
        ViewGroup.inflate(getContext(), R.layout.licence_plate_by_layout, this);
        mTextRegNumber = findViewById(ru.maturcar.app.R.id.textRegNumber);
        mTextRegNumber.setTypeface(mTextRegNumber.getTypeface(), Typeface.BOLD);

        TextView textBy = findViewById(R.id.textBy);
        textBy.setTypeface(textBy.getTypeface(), Typeface.BOLD);
    }

    @Override
    public void setCarNumber(String carNumber) {
        // A null number throws here, outside the try, so this exception is not caught below.
        carNumber = carNumber.replace(" ", "");

        mCarNumber = carNumber;
        try {
            String filtered = mCarNumber.toUpperCase();

            // Characters 0-3 and 4-7 are joined by one space. For example, "1234 ab-7" becomes
            // "1234AB-7", then "1234 AB-7". Anything past index 8 is dropped, and fewer than 8
            // characters throws.
            String formatted = filtered.substring(0, 4) + " " + filtered.substring(4, 8);
            mTextRegNumber.setText(formatted);
        } catch (Exception ex) {
            // The stripped number is attached as custom data before the exception is logged, so
            // the report shows the input that failed.
            AnalyticAggregator analyticAggregator = Injector.getInstance().provideApplicationComponent().getAnalyticAggregator();
            analyticAggregator.setCustomData("car_reg_number", carNumber);
            analyticAggregator.logException(ex, "Invalid car number format");
        }
    }
}
