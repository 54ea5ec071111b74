/*
 * Fuel indicator that shows the remaining range as text. setCarData prints the car's fuel
 * distance, or the "na" string when the data is missing or set to a sentinel value.
 */
package online.lanvavex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.R;

public class DigitalFuelIndicator extends FuelIndicator {
    private TextView mFuelDistanceText;

    public DigitalFuelIndicator(Context context) {
        super(context);
        initializeView();
    }

    public DigitalFuelIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public DigitalFuelIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    private void initializeView() {
        ViewGroup.inflate(getContext(), R.layout.fuel_indicator_digital, this);
        mFuelDistanceText = findViewById(R.id.textFuelDistance);
    }

    @Override
    public void setCarData(CarData carData) {
        Integer fuelDistance = carData.getFuelDistance();
        // The level is only read when a distance exists, so a missing distance is handled the same
        // as a missing level.
        Integer fuelLevel = fuelDistance == null ? null : carData.getFuelLevel();

        // 65535 and 32767 are treated like null and show "na". A negative level matches neither
        // branch and leaves the previous text in place.
        if (fuelLevel == null || fuelLevel == 65535 || fuelLevel == 32767) {
            mFuelDistanceText.setText(getContext().getString(R.string.na));
        } else if (fuelLevel >= 0) {
            mFuelDistanceText.setText(String.valueOf(fuelDistance));
        }
    }
}
