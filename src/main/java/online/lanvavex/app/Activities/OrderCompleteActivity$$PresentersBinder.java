package online.lanvavex.app.Activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.presentation.presenter.OrderCompletePresenter;

/**
 * Tells the MVP library how to create the presenter for OrderCompleteActivity and how to inject it
 * into that activity.
 */
public class OrderCompleteActivity$$PresentersBinder extends PresenterBinder<OrderCompleteActivity> {
    @Override
    public List<PresenterField<OrderCompleteActivity>> getPresenterFields() {
        // Sized for the single presenter field this activity has.
        List<PresenterField<OrderCompleteActivity>> list = new ArrayList<>(1);
        // The activity has one presenter field, so the list holds one binder.
        list.add(new OrderCompleteActivity$$PresentersBinder.orderCompletePresenterBinder());
        return list;
    }

    public class orderCompletePresenterBinder extends PresenterField<OrderCompleteActivity> {
        public orderCompletePresenterBinder() {
            // The field name and presenter class given here identify the presenter; renaming
            // orderCompletePresenter in the activity needs the same change in this string.
            super(
                "orderCompletePresenter",
                null,
                OrderCompletePresenter.class);
        }

        @Override
        public void bind(OrderCompleteActivity target, MvpPresenter presenter) {
            // Fills the activity's lateinit field. The cast relies on providePresenter handing
            // back an OrderCompletePresenter.
            target.orderCompletePresenter = (OrderCompletePresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(OrderCompleteActivity target) {
            // Delegates to the activity, which takes the presenter from the order-complete component.
            return target.provideOrderCompletePresenter();
        }
    }
}
