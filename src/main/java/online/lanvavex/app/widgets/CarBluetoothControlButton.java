/*
 * Compound view whose visibility and label follow a BluetoothControlState value. setup inflates
 * the layout into this LinearLayout and keeps the clickable container and its label. setState maps
 * each known state to a visibility and a string. Click listeners go to the container, not to this
 * view.
 */
package online.lanvavex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import online.lanvavex.app.R;
import online.lanvavex.app.data.carBluetooth.BluetoothControlState;

public class CarBluetoothControlButton extends LinearLayout {
    private View mView;
    private TextView mLabel;

    public CarBluetoothControlButton(Context context) {
        super(context);

        setup(context);
    }

    public CarBluetoothControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup(context);
    }

    public CarBluetoothControlButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup(context);
    }

    /**
     * Called by every constructor, so mView and mLabel are set before setState or
     * setOnClickListener can use them.
     */
    private void setup(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.car_bluetooth_control_layout, this, true);

        mView = findViewById(R.id.bluetooth_control_container);
        mLabel = findViewById(R.id.bluetooth_label);
    }

    /**
     * A state not listed in the switch leaves both visibility and text unchanged. UNAVAILABLE
     * hides the container while setting the same connecting text as CONNECTING.
     */
    public void setState(int state) {
        switch (state) {
            case BluetoothControlState.UNAVAILABLE:
                mView.setVisibility(View.GONE);
                mLabel.setText(R.string.bluetooth_connecting);
                break;
            case BluetoothControlState.NEED_CONNECT:
                mView.setVisibility(View.VISIBLE);
                mLabel.setText(R.string.bluetooth_connect);
                break;
            case BluetoothControlState.CONNECTING:
                mView.setVisibility(View.VISIBLE);
                mLabel.setText(R.string.bluetooth_connecting);
                break;
            case BluetoothControlState.OPEN_CLOSER_CAR:
                mView.setVisibility(View.VISIBLE);
                mLabel.setText(R.string.bluetooth_open_close_car);
                break;
        }
    }

    /**
     * Overridden so the inner container handles clicks; the LinearLayout itself never gets this
     * listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mView.setOnClickListener(l);
    }
}
