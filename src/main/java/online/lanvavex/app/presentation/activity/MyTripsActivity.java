/*
 * Screen that lists the user's past trips page by page. MyTripsPresenter drives it through the
 * MyTripsView callbacks. onCreate builds the toolbar, the list with its adapter, the
 * endless-scroll listener and the user metrics. The presenter then fills or extends the list,
 * toggles the progress bar and signals when paging stops or no trips exist. Tapping a row goes
 * back through the presenter, which calls showOrderDetails. The my-trips DI component lives until
 * the activity finishes.
 */
package online.lanvavex.app.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import online.lanvavex.app.DataModels.OrderShortInfo;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.R;
import online.lanvavex.app.TranslationTable;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.presenter.MyTripsPresenter;
import online.lanvavex.app.presentation.view.MyTripsView;
import online.lanvavex.app.widgets.SpaceDividerItemDecoration;

public class MyTripsActivity  extends BaseLanvavexMvpActivity implements MyTripsView {
    /**
     * Assigned by MyTripsActivity$$PresentersBinder, so it must stay package-visible and keep this
     * name.
     */
    MyTripsPresenter mMyTripsPresenter;

    private OrderShortInfoRecyclerViewAdapter mRecyclerViewAdapter;
    private RecyclerView recyclerView;
    private EndlessRecyclerViewScrollListener mEndlessRecyclerViewScrollListener;
    private ProgressBar mProgressBar;
    private TextView mDurationLabel;
    private View mNoTripsView;
    private Button mButtonStart;

    /**
     * Called by the binder, not by this class. Each call asks the current my-trips component for
     * its presenter.
     */
    public MyTripsPresenter providePresenter() {
        return Injector.getInstance().provideMyTripsComponent().getMyTripsPresenter();
    }

    @Override
    protected boolean getStartReceiver() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If shouldAbort reports true, no layout or view fields are set up, and later view
        // callbacks would find them null.
        if (shouldAbort()) return;
        setContentView(R.layout.activity_my_trips);
        // Toolbar id comes from the ru.maturcar R class, while the layout comes from the lanvavex R
        // class; both must resolve to the same id.
        Toolbar toolbar = findViewById(ru.maturcar.app.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(getResources().getBoolean(R.bool.showToolbarTitle));

        mProgressBar = findViewById(R.id.progress_indicator);
        mNoTripsView = findViewById(R.id.no_trips_view);
        mDurationLabel = findViewById(R.id.textDuration);
        mButtonStart = findViewById(R.id.buttonStart);

        recyclerView = findViewById(R.id.order_short_info_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        this.mRecyclerViewAdapter = new OrderShortInfoRecyclerViewAdapter(
                new ArrayList<>(),
                new OrderShortInfoRecyclerViewAdapter.OnListItemInteractionListener() {
                    @Override
                    public void onOrderClick(OrderShortInfo orderId) {
                        mMyTripsPresenter.onOrderClick(orderId);
                    }
                }
        );
        // Reading the branding here assumes super.onCreate has already bound mMyTripsPresenter.
        // The currency must be set before rows are bound so each row shows the symbol.
        BrandingInfo branding = mMyTripsPresenter.getBranding();

        mRecyclerViewAdapter.currencySymbol = branding.getCurrency();
        recyclerView.setAdapter(mRecyclerViewAdapter);
        SpaceDividerItemDecoration dividerItemDecoration = new SpaceDividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_space_small));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Paging is left to the presenter: each scroll-triggered load asks it for the next page,
        // and it later answers with updateOrdersList or stopLoadingOrdersHistory.
        mEndlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                mMyTripsPresenter.onLoadMore();
                Log.i("lanvavex", "My trips. Load new page - " + page);
            }
        };
        recyclerView.addOnScrollListener(mEndlessRecyclerViewScrollListener);

        if (getResources().getBoolean(R.bool.hideBankCardIcon)) {
            findViewById(R.id.myTripsIcon).setVisibility(View.GONE);
        }

        // When the mangoo flag is set, the start button just closes this screen. Without the flag,
        // no click handler is attached here.
        if (getResources().getBoolean(R.bool.mangoo)) {
            mButtonStart.setOnClickListener(view -> finish());
        }

        // Each metric is filled in only when the session's user data has it, so a null value
        // leaves the layout's default text in place. The total run gets the translated km suffix.
        UserData userData = Injector.getInstance().provideSessionComponent().getSessionRepository().getUserData();
        if (userData.ridesCount != null) {
            ((TextView) findViewById(R.id.textUserMetricsRidesCount)).setText(userData.ridesCount.toString());
        }
        if (userData.totalRun != null) {
            ((TextView) findViewById(R.id.textUserMetricsTotalRun)).setText(userData.totalRun.toString() + " "+ TranslationTable.INSTANCE.getString(R.string.km));
        }
        if (userData.ordersTotalTime != null) {
            ((TextView) findViewById(R.id.textUserMetricsTotalTime)).setText(userData.ordersTotalTime.toString());
        }

    }

    @Override
    public void showOrderDetails(OrderShortInfo orderInfo) {
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtra("order_id", orderInfo.mOrderId);
        startActivity(intent);
    }

    @Override
    public void setupOrdersList(ArrayList<OrderShortInfo> orderShortInfos) {
        // setDataSet only swaps the list reference, so the full notify that follows is needed for
        // the RecyclerView to redraw.
        mRecyclerViewAdapter.setDataSet(orderShortInfos);
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void updateOrdersList(int start, int loadedItemsCount) {
        recyclerView.setVisibility(View.VISIBLE);
        // The presenter reports the newly appended range, for example start 20 and count 10 after
        // a second page. Only those rows are inserted instead of rebinding the whole list.
        mRecyclerViewAdapter.notifyItemRangeInserted(start, loadedItemsCount);
        if (getResources().getBoolean(R.bool.mangoo)) {
            mDurationLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stopLoadingOrdersHistory() {
        // Tells the scroll listener that no more pages should be requested.
        mEndlessRecyclerViewScrollListener.stopLoading();
    }

    @Override
    public void showNoTripsMessage() {
        // Shows the empty-state view and hides the list. With the mangoo flag the duration label
        // is hidden too, mirroring updateOrdersList, which shows it.
        mNoTripsView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (getResources().getBoolean(R.bool.mangoo)) {
            mDurationLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTotalRun(double totalRun) {
        if (getResources().getBoolean(R.bool.showTotalRun)) {
            // totalRun is divided by 1000 in double arithmetic, so 12500 is shown as 12.5 followed
            // by the km string. Nothing is shown when showTotalRun is false.
            mDurationLabel.setText(getResources().getString(R.string.you_have_already_driven) + " " + totalRun / 1000 + " " +  getResources().getString(R.string.km));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The component is destroyed only when the activity is really finishing. A stop for a
        // configuration change or backgrounding keeps the same presenter.
        if (isFinishing()) {
            Injector.getInstance().destroyMyTripsComponent();
        }
    }
}
