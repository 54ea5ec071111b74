/*
 * Lays a transparent, full-size FrameLayout over the map fragment's view and reports touch down
 * and up events through a settable callback, then passes each event on to normal FrameLayout
 * dispatch.
 */
package online.lanvavex.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class TouchInterceptSupportMapFragment extends SupportMapFragment {

    /**
     * Null until setListener is called, and while null touches give no callback. The inner wrapper
     * reads it on each event, so a listener set after the view exists still takes effect.
     */
    private OnTouchListener mListener;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View baseFragment = super.onCreateView(inflater, container, savedInstanceState);

        // The overlay is added last to the map's root view, which the cast requires to be a
        // ViewGroup, and fills it in both directions.
        FrameLayout frameLayout = new TouchableWrapper(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        ((ViewGroup) baseFragment).addView(frameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return baseFragment;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
        public abstract void onTouch();
    }

    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (mListener != null) {
                // getAction is compared without masking, so only the first finger down and the
                // last finger up match; moves and extra pointers give no callback.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        mListener.onTouch();
                        break;
                }
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
