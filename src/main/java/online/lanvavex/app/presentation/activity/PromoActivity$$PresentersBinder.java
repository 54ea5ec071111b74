/*
 * Connects PromoActivity to the Moxy MVP library. It gives the library one field descriptor, which
 * gets a PromoPresenter from the activity's providePromoPresenter and stores it in the
 * mPromoPresenter field.
 */
package online.lanvavex.app.presentation.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.presentation.presenter.PromoPresenter;

public class PromoActivity$$PresentersBinder extends PresenterBinder<PromoActivity> {
    @Override
    public List<PresenterField<PromoActivity>> getPresenterFields() {
        List<PresenterField<PromoActivity>> list = new ArrayList<>(1);
        list.add(new PromoActivity$$PresentersBinder.mPromoPresenterBinder());
        return list;
    }

    public class mPromoPresenterBinder extends PresenterField<PromoActivity> {
        public mPromoPresenterBinder() {
            // The tag matches the activity field written by bind. The null middle argument is
            // passed unchanged, and PromoPresenter is the expected class.
            super(
                "mPromoPresenter",
                null,
                PromoPresenter.class);
        }

        @Override
        public void bind(PromoActivity target, MvpPresenter presenter) {
            // The direct assignment relies on mPromoPresenter being package-visible in the same
            // package.
            target.mPromoPresenter = (PromoPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(PromoActivity target) {
            // Uses providePromoPresenter, not a method named providePresenter, because that is the
            // activity's factory name.
            return target.providePromoPresenter();
        }
    }
}
