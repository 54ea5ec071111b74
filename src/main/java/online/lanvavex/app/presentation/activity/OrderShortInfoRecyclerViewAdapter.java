/*
 * RecyclerView adapter that shows one row per OrderShortInfo. Each row is delegated to an
 * OrderShortInfoViewHolder along with the shared currency symbol, and row clicks are routed to the
 * listener passed in at construction.
 */
package online.lanvavex.app.presentation.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.DataModels.OrderShortInfo;
import online.lanvavex.app.R;

/**
 * {@link RecyclerView.Adapter} that can display a {@link OrderShortInfo}.
 */
public class OrderShortInfoRecyclerViewAdapter extends RecyclerView.Adapter<OrderShortInfoViewHolder> {
    private List<OrderShortInfo> mOrderShortInfos;
    private final OnListItemInteractionListener mListener;

    /**
     * Set by MyTripsActivity from the branding currency and appended to every row's total cost. It
     * must be set before rows are bound.
     */
    String currencySymbol = "";

    public interface OnListItemInteractionListener{
        void onOrderClick(OrderShortInfo orderId);
    }

    OrderShortInfoRecyclerViewAdapter(List<OrderShortInfo> orderShortInfos, OnListItemInteractionListener listener) {
        this.mOrderShortInfos = orderShortInfos;
        this.mListener = listener;
    }

    @Override
    public OrderShortInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_short_info_item, parent, false);
        return new OrderShortInfoViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(final OrderShortInfoViewHolder holder, int position) {
        // The currency symbol is passed on each bind, so a change takes effect only for rows bound
        // after it.
        holder.setDataItem(mOrderShortInfos.get(position), currencySymbol);
    }

    @Override
    public int getItemCount() {
        // The list must not be null. The activity starts with an empty ArrayList and later
        // replaces it.
        return mOrderShortInfos.size();
    }

    /**
     * Replaces the backing list without notifying the RecyclerView. The caller must call a notify
     * method afterwards, as setupOrdersList does.
     */
    void setDataSet(ArrayList<OrderShortInfo> orderShortInfos) {
        this.mOrderShortInfos = orderShortInfos;
    }

}
