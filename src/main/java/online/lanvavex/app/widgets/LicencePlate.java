/*
 * Abstract base for licence-plate views. Constructors that get an AttributeSet first read the
 * plate number from the LicencePlate styleable into mCarNumber, then call the subclass's
 * initializeView. Formatting and display are left to setCarNumber in each subclass.
 */
package online.lanvavex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import online.lanvavex.app.R;

public abstract class LicencePlate extends ConstraintLayout {
    String mCarNumber;

    public LicencePlate(Context context) {
        super(context);
        // initializeView runs inside this constructor, before subclass constructors finish. The
        // subclasses' fields have no initialisers, so what it assigns is kept.
        initializeView();
    }

    public LicencePlate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        initializeView();
    }

    public LicencePlate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
        initializeView();
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.LicencePlate);

        // Index 0 is the first attribute of the styleable; mCarNumber stays null when it is not
        // set.
        mCarNumber = a.getString(0);

        a.recycle();
    }

    protected abstract void initializeView();

    public abstract void setCarNumber(String carNumber);
}
