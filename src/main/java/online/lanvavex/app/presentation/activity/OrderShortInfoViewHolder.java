/*
 * Holds the views of one trip row and fills them from an OrderShortInfo. It looks up the text
 * fields once at construction and rebinds them on every setDataItem. A click on the row reports
 * the currently bound order to the adapter's listener.
 */
package online.lanvavex.app.presentation.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import online.lanvavex.app.DataModels.OrderShortInfo;

import ru.maturcar.app.R;

class OrderShortInfoViewHolder extends RecyclerView.ViewHolder {

    private final View mView;
    private final TextView mCarRegNumber;
    private final TextView mTotalCost;
    private final TextView mStartRentTime;
    private final TextView mEndRentTime;
    private final TextView mRentDuration;
    private final TextView mTotalRunDistance;

    private OrderShortInfo mOrderShortInfo;

    private final OrderShortInfoRecyclerViewAdapter.OnListItemInteractionListener mListener;

    /**
     * The listener is shared by all holders created by one adapter.
     */
    OrderShortInfoViewHolder(View view, OrderShortInfoRecyclerViewAdapter.OnListItemInteractionListener listener) {
        super(view);
        mListener = listener;
        mView = view;

        // Some ids come from the ru.maturcar R class and others from the lanvavex R class; each
        // must exist in the inflated row layout.
        mCarRegNumber = view.findViewById(R.id.carRegNumber);
        mTotalCost = view.findViewById(R.id.totalCost);

        mStartRentTime = view.findViewById(online.lanvavex.app.R.id.start_rent_time);
        mEndRentTime = view.findViewById(online.lanvavex.app.R.id.end_rent_time);
        mRentDuration = view.findViewById(online.lanvavex.app.R.id.rent_duration);
        mTotalRunDistance = view.findViewById(R.id.totalRunDistance);
    }

    @Override
    public String toString() {
        // Adds the total cost text to the default description, which makes holders easier to tell
        // apart in logs.
        return super.toString() + " '" + mTotalCost.getText() + "'";
    }

    void setDataItem(OrderShortInfo dataItem, String currencySymbol) {
        // The lambda reads mOrderShortInfo only when clicked, not when created. A recycled holder
        // therefore always reports the item bound most recently, even though the listener is set
        // before the field is assigned.
        mView.setOnClickListener(v -> mListener.onOrderClick(mOrderShortInfo));
        mOrderShortInfo = dataItem;
        mCarRegNumber.setText(dataItem.mCarRegNumber);
        // Cost and currency are joined with a space, for example 350 and ₽ give "350 ₽".
        mTotalCost.setText(mOrderShortInfo.mTotalCost + " " + currencySymbol);
        mStartRentTime.setText(mOrderShortInfo.mBookDateTime);
        mEndRentTime.setText(mOrderShortInfo.mEndDateTime);
        mRentDuration.setText(mOrderShortInfo.mDuration);
        // The (int) cast truncates the run distance, so 1234.9 is shown as "1234" followed by the
        // m string from the lanvavex resources.
        mTotalRunDistance.setText(String.format("%s %s", (int) mOrderShortInfo.mTotalRun, itemView.getContext().getResources().getString(online.lanvavex.app.R.string.m)));
    }}
