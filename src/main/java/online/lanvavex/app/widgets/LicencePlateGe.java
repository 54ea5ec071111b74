/*
 * Plate view that inflates its own layout, bolds the number and the textGe label, and shows the
 * number as three hyphen-separated groups of 2, 3 and 2 characters. setCarNumber strips spaces and
 * upper-cases the input. Input too short for the split is logged through the analytics aggregator
 * with the raw value.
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

public class LicencePlateGe extends LicencePlate {
    TextView mTextRegNumber;

    public LicencePlateGe(Context context) {
        super(context);
    }

    public LicencePlateGe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LicencePlateGe(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initializeView() {
        ViewGroup.inflate(getContext(), R.layout.licence_plate_ge_layout, this);
        mTextRegNumber = findViewById(ru.maturcar.app.R.id.textRegNumber);
        mTextRegNumber.setTypeface(mTextRegNumber.getTypeface(), Typeface.BOLD);

        TextView textGe = findViewById(R.id.textGe);
        textGe.setTypeface(textGe.getTypeface(), Typeface.BOLD);
    }

    @Override
    public void setCarNumber(String carNumber) {
        // A null number throws here, outside the try, so this exception is not caught below.
        carNumber = carNumber.replace(" ", "");

        mCarNumber = carNumber;
        try {
            String filtered = mCarNumber.toUpperCase();

            // For example, "ab 123 cd" becomes "AB123CD", then "AB-123-CD". Characters past index
            // 7 are dropped, and fewer than 7 characters throws.
            String formatted = filtered.substring(0, 2) + "-" + filtered.substring(2, 5) + "-" +
                    filtered.substring(5, 7);
            mTextRegNumber.setText(formatted);
        } catch (Exception ex) {
            // The stripped number is saved as custom data before logging, so the report shows
            // which input failed.
            AnalyticAggregator analyticAggregator = Injector.getInstance().provideApplicationComponent().getAnalyticAggregator();
            analyticAggregator.setCustomData("car_reg_number", carNumber);
            analyticAggregator.logException(ex, "Invalid car number format");
        }
    }
}
