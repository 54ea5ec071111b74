/*
 * Abstract ConstraintLayout base for fuel indicators. It only forwards the three standard view
 * constructors and makes each subclass render a CarData through setCarData.
 */
package online.lanvavex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import online.lanvavex.app.DataModels.CarData;

public abstract class FuelIndicator extends ConstraintLayout {

    public FuelIndicator(Context context) {
        super(context);
    }

    public FuelIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FuelIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setCarData(CarData carData);
}
