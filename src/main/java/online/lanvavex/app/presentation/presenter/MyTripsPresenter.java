/*
 * Loads the user's order history in batches through OrdersRepository and pushes the results to
 * MyTripsView. onFirstViewAttach shows a loader, binds the list and requests the first batch.
 * onLoadMore requests further batches with the same Specification. Both success callbacks append
 * to mOrdersShortInfos, then set mSpecification.page to the new list size, so the next request
 * follows the orders already held. Branding is read from the cache on demand.
 */
package online.lanvavex.app.presentation.presenter;

import android.util.Log;

import com.arellomobile.mvp.MvpPresenter;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.DataModels.OrderShortInfo;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.OrdersRepository;
import online.lanvavex.app.presentation.di.ActivityScope;
import online.lanvavex.app.presentation.view.MyTripsView;

@ActivityScope
public class MyTripsPresenter extends MvpPresenter<MyTripsView> {
    /**
     * A shared, growing list of loaded orders; onFirstViewAttach gives the view this same
     * instance.
     */
    ArrayList<OrderShortInfo> mOrdersShortInfos;
    OrdersRepository.Specification mSpecification;
    private final OrdersRepository mOrdersRepository;
    private final BrandingDataRepository mBrandingDataRepository;

    public MyTripsPresenter(OrdersRepository ordersRepository, BrandingDataRepository brandingDataRepository) {
        this.mOrdersRepository = ordersRepository;
        mOrdersShortInfos = new ArrayList<>();
        mSpecification = new OrdersRepository.Specification();
        // Sets the batch size for every request; page is replaced by the loaded count after each
        // successful load.
        mSpecification.count = 8;
        mBrandingDataRepository = brandingDataRepository;
    }

    @Override
    protected void onFirstViewAttach() {
        getViewState().showLoading();
        getViewState().setupOrdersList(mOrdersShortInfos);

        mOrdersRepository.getOrders(mSpecification, new OrdersRepository.OrdersCallback() {

            @Override
            public void onSuccess(List<OrderShortInfo> ordersShortInfos) {
                if (!ordersShortInfos.isEmpty()) {
                    int startPosition = mOrdersShortInfos.size();
                    mOrdersShortInfos.addAll(ordersShortInfos);
                    // Page becomes the total loaded so far, for example 8 after a first batch of
                    // 8.
                    mSpecification.page = mOrdersShortInfos.size();
                    // The view takes the start position and the number of orders inserted.
                    getViewState().updateOrdersList(startPosition, ordersShortInfos.size());

                    // Sums mTotalRun over this first batch only; onLoadMore does not update the
                    // shown total.
                    double totalRun = 0;

                    for (int i = 0; i < ordersShortInfos.size(); i++) {
                        totalRun += ordersShortInfos.get(i).mTotalRun;
                    }
                    getViewState().showTotalRun(totalRun);
                } else {
                    // An empty first batch shows the no-trips message and leaves page unchanged.
                    getViewState().showNoTripsMessage();
                }

                getViewState().hideLoading();
            }

            @Override
            public void onDataNotAvailable() {
                getViewState().hideLoading();
                getViewState().showNoTripsMessage();
            }
        });
    }

    public void onLoadMore() {
        mOrdersRepository.getOrders(mSpecification, new OrdersRepository.OrdersCallback() {

            @Override
            public void onSuccess(List<OrderShortInfo> ordersShortInfos) {

                int startPosition = mOrdersShortInfos.size();
                mOrdersShortInfos.addAll(ordersShortInfos);
                // The batch is appended even when empty. In that case the view is told to insert 0
                // rows at the current end.
                mSpecification.page = mOrdersShortInfos.size();
                // Start and count; with 8 loaded and 5 more it inserts 5 at position 8.
                getViewState().updateOrdersList(startPosition, ordersShortInfos.size());
            }

            @Override
            public void onDataNotAvailable() {
                Log.i("lanvavex", "My trips. onLoadMore() Failed");
                // Only this failure path stops the history loading indicator.
                getViewState().stopLoadingOrdersHistory();
            }
        });
    }

    public void onOrderClick(OrderShortInfo orderShortInfo) {
        getViewState().showOrderDetails(orderShortInfo);
    }

    public BrandingInfo getBranding() {
        return mBrandingDataRepository.getCachedBrandingInfo();
    }
}
