/*
 * Shows a plate number in one of two rows, chosen by whether the input splits on a space into more
 * than one part. initializeView inflates the layout, makes every label bold and keeps the views,
 * so it must run before setCarNumber fills them. setCarNumber shows one row and hides the other,
 * then slices the upper-cased text by fixed positions. When the text is too short, the index error
 * is caught and sent, with the number, to the analytics aggregator, and the shown text is left as
 * it was.
 */
package online.lanvavex.app.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import online.lanvavex.app.R;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.presentation.di.Injector;

public class LicencePlateKz extends LicencePlate {

    TextView mTextRegNumber;

    TextView mTextRegionNmber;

    TextView mTextRegNumberSymbol;

    TextView mTextRegNumberPart1;

    TextView mTextRegNumberPart2;

    /**
     * Row containers for the two input shapes: reg_number_1 holds the split form and reg_number_2
     * holds the compact form, and setCarNumber keeps exactly one of them visible.
     */
    LinearLayout mLayoutType1;
    LinearLayout mLayoutType2;

    public LicencePlateKz(Context context) {
        super(context);
    }

    public LicencePlateKz(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LicencePlateKz(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initializeView() {
        inflate(getContext(), R.layout.licence_plate_kz_layout,this);

        mTextRegNumber = findViewById(ru.maturcar.app.R.id.textRegNumber);
        mTextRegNumber.setTypeface(mTextRegNumber.getTypeface(), Typeface.BOLD);

        mTextRegionNmber = findViewById(R.id.reg_number);
        mTextRegionNmber.setTypeface(mTextRegionNmber.getTypeface(), Typeface.BOLD);

        mTextRegNumberSymbol = findViewById(R.id.textRegNumberSymbol);
        mTextRegNumberSymbol.setTypeface(mTextRegNumberSymbol.getTypeface(), Typeface.BOLD);

        TextView textKz = findViewById(R.id.textKz);
        textKz.setTypeface(textKz.getTypeface(), Typeface.BOLD);

        mTextRegNumberPart1 = findViewById(R.id.textRegNumberPart1);
        mTextRegNumberPart1.setTypeface(mTextRegNumberPart1.getTypeface(), Typeface.BOLD);

        mTextRegNumberPart2 = findViewById(R.id.textRegNumberPart2);
        mTextRegNumberPart2.setTypeface(mTextRegNumberPart2.getTypeface(), Typeface.BOLD);

        mLayoutType1 = findViewById(R.id.reg_number_1);
        mLayoutType2 = findViewById(R.id.reg_number_2);
    }

    /**
     * Отображает номер машины в специальный блок.
     * @param carNumber номер автомобиля
     */
    @Override
    public void setCarNumber(String carNumber) {
        // split drops trailing empty parts, so "A1 " gives one part and goes to the compact
        // branch, while " A1" gives ["", "A1"] and comes here.
        if (carNumber.split(" ").length > 1) {
            // The raw text is stored and the rows are switched before parsing, so a failed parse
            // still changes the stored number and the visible row.
            mCarNumber = carNumber;

            mLayoutType1.setVisibility(VISIBLE);
            mLayoutType2.setVisibility(GONE);
            try {
                carNumber = carNumber.toUpperCase();

                String[] regNumberParts = carNumber.split(" ");
                // "a123 bc" becomes "A123 BC", which gives "A", "123" and "BC"; an empty first
                // part, as from " A1", throws here and the error is logged.
                String regNumber = regNumberParts[0].substring(0, 1);
                String regNumberSymbols = regNumberParts[0].substring(1);
                String regNumberLetter = regNumberParts[1];


                mTextRegNumber.setText(regNumber);
                mTextRegNumberSymbol.setText(regNumberSymbols);
                mTextRegionNmber.setText(regNumberLetter);
            } catch (Exception e) {
                AnalyticAggregator analyticAggregator = Injector.getInstance().provideApplicationComponent().getAnalyticAggregator();
                // By this point the logged value may already be upper-cased.
                analyticAggregator.setCustomData("car_reg_number", carNumber);
                analyticAggregator.logException(e, "Invalid car number format");
            }
        } else {
            try {
                mLayoutType1.setVisibility(GONE);
                mLayoutType2.setVisibility(VISIBLE);
                mCarNumber = carNumber;

                carNumber = carNumber.toUpperCase();

                String regNumberSym = carNumber.substring(0, 1);
                // Needs at least 7 characters: "1abc234" shows "1 ABC" and "234". Anything after
                // index 6 is dropped, and a shorter text throws and is logged.
                String letters = carNumber.substring(1, 4);
                String regNumbers = carNumber.substring(4, 7);

                mTextRegNumberPart1.setText(regNumberSym + " " + letters);
                mTextRegNumberPart2.setText(regNumbers);

            } catch (Exception e) {
                AnalyticAggregator analyticAggregator = Injector.getInstance().provideApplicationComponent().getAnalyticAggregator();
                analyticAggregator.setCustomData("car_reg_number", carNumber);
                analyticAggregator.logException(e, "Invalid car number format");
            }
        }
    }
}
