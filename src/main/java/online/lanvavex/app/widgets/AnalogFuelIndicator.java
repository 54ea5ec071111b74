/*
 * Fuel indicator drawn as a SpeedView gauge, with empty and full labels and a fuel icon. Every
 * constructor inflates the layout and looks up these child views. setCarData then moves the needle
 * to the car's fuel level. When the level is null, it dims the gauge and shows the no-data label
 * instead.
 */
package online.lanvavex.app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.anastr.speedviewlib.SpeedView;

import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.R;

public class AnalogFuelIndicator extends FuelIndicator {
    private SpeedView mFuelView;
    private TextView mNoFuelDataLabel;
    private TextView mEmptyFuelLabel;
    private TextView mFullFuelLabel;
    private ImageView mFuelIcon;

    public AnalogFuelIndicator(Context context) {
        super(context);
        initializeView();
    }

    public AnalogFuelIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public AnalogFuelIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    /**
     * Runs from every constructor after super, so the child views exist before setCarData is
     * called.
     */
    private void initializeView() {
        ViewGroup.inflate(getContext(), R.layout.fuel_indicator_analog, this);
        mNoFuelDataLabel = findViewById(R.id.no_fuel_data_label);
        mEmptyFuelLabel = findViewById(R.id.empty_fuel_label);
        mFullFuelLabel = findViewById(R.id.full_fuel_label);
        mFuelIcon = findViewById(R.id.fuel_icon);
        mFuelView = findViewById(R.id.fuel_indicator);
    }

    @Override
    public void setCarData(CarData carData) {
        Integer fuelLevel = carData.getFuelLevel();

        if(fuelLevel != null) {
            // speedPercentTo treats the value as a percent of the gauge range, so a fuelLevel of
            // 50 puts the needle halfway.
            mFuelView.speedPercentTo(fuelLevel);

            // This branch restores full opacity (the icon 0.7) and hides the no-data label. That
            // undoes the dimmed state when data returns.
            mNoFuelDataLabel.setVisibility(View.INVISIBLE);
            mFuelView.setAlpha(1f);
            mFuelView.setIndicatorColor(Color.parseColor("#646464"));
            mFuelIcon.setAlpha(0.7f);
            mEmptyFuelLabel.setAlpha(1f);
            mFullFuelLabel.setAlpha(1f);
        } else {
            // Without data, the gauge, icon and labels drop to 20% opacity, the needle returns to
            // 0 and the no-data label appears.
            mFuelView.setAlpha(0.2f);
            mFuelView.setIndicatorColor(android.R.color.transparent);
            mNoFuelDataLabel.setVisibility(View.VISIBLE);
            mFuelView.speedPercentTo(0);
            mFuelIcon.setAlpha(0.2f);
            mEmptyFuelLabel.setAlpha(0.2f);
            mFullFuelLabel.setAlpha(0.2f);
        }
    }
}
