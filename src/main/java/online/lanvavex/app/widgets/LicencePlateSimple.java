/*
 * Shows the plate number unchanged in one view, with no parsing or validation, and stores it as
 * given.
 */
package online.lanvavex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import online.lanvavex.app.R;

public class LicencePlateSimple extends LicencePlate {

    TextView mTextRegNumber;

    public LicencePlateSimple(Context context) {
        super(context);
    }

    public LicencePlateSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LicencePlateSimple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initializeView() {
        inflate(getContext(), R.layout.licence_plate_simple_layout,this);

        mTextRegNumber = findViewById(ru.maturcar.app.R.id.textRegNumber);
    }

    @Override
    public void setCarNumber(String carNumber) {
        // Unlike the parsing plates, this keeps spaces and case.
        mCarNumber = carNumber;
        mTextRegNumber.setText(carNumber);
    }
}
