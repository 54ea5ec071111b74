// The app's Moxy registry (what moxy-compiler generates): maps each view class to its presenter binders and each presenter class to its view state.
package com.arellomobile.mvp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every entry sits on its own line with fully qualified names, so an entry whose screen is not in
 * the build can be dropped alone.
 */
public final class MoxyReflector {
    /**
     * Maps each presenter class to the one ViewStateProvider made for it when the class loads. The
     * map is filled only in the static block below and only read afterwards. The JVM finishes that
     * block before any other thread can use the class, so this unsynchronized HashMap is never
     * written while getViewState reads it.
     */
    private static final Map<Class<?>, ViewStateProvider> sViewStateProviders = new HashMap<>();
    /**
     * Maps each view class to its list of presenter binders. Every list here holds exactly one
     * binder and comes from Arrays.asList, so its size is fixed: set works, but add or remove
     * throws UnsupportedOperationException.
     */
    private static final Map<Class<?>, List<Object>> sPresenterBinders = new HashMap<>();

    static {
        // presenter class -> view state provider
        sViewStateProviders.put(online.lanvavex.app.location.LocationFragmentPresenter.class, new online.lanvavex.app.location.LocationFragmentPresenter$$ViewStateProvider());
        // Keys are compared as Class objects, so a lookup matches only the exact class listed
        // here, never a subclass or an interface it implements. A second put with a key already
        // used would silently replace the earlier provider, so each presenter class must appear
        // only once.
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.BankCardsPresenter.class, new online.lanvavex.app.presentation.presenter.BankCardsPresenter$$ViewStateProvider());
        // Each provider is built once, here, and that same instance serves every later
        // getViewState call for its presenter class.
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.LoadingPresenter.class, new online.lanvavex.app.presentation.presenter.LoadingPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.CarReportPresenter.class, new online.lanvavex.app.presentation.presenter.CarReportPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.MapPresenter.class, new online.lanvavex.app.presentation.presenter.MapPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.MyTripsPresenter.class, new online.lanvavex.app.presentation.presenter.MyTripsPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.OrderCompletePresenter.class, new online.lanvavex.app.presentation.presenter.OrderCompletePresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.OrderDetailsPresenter.class, new online.lanvavex.app.presentation.presenter.OrderDetailsPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.PasswordLoginPresenter.class, new online.lanvavex.app.presentation.presenter.PasswordLoginPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.PersonalDataPresenterLK.class, new online.lanvavex.app.presentation.presenter.PersonalDataPresenterLK$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.ProfilePresenter.class, new online.lanvavex.app.presentation.presenter.ProfilePresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.PromoPresenter.class, new online.lanvavex.app.presentation.presenter.PromoPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.RateAppPresenter.class, new online.lanvavex.app.presentation.presenter.RateAppPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.RateSelectPresenter.class, new online.lanvavex.app.presentation.presenter.RateSelectPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.RefuelingPresenter.class, new online.lanvavex.app.presentation.presenter.RefuelingPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.RegionSelectionPresenter.class, new online.lanvavex.app.presentation.presenter.RegionSelectionPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.RegistrationPresenter.class, new online.lanvavex.app.presentation.presenter.RegistrationPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.SmsLoginPresenter.class, new online.lanvavex.app.presentation.presenter.SmsLoginPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.SmsVerificationPresenter.class, new online.lanvavex.app.presentation.presenter.SmsVerificationPresenter$$ViewStateProvider());
        sViewStateProviders.put(online.lanvavex.app.presentation.presenter.VoucherPresenter.class, new online.lanvavex.app.presentation.presenter.VoucherPresenter$$ViewStateProvider());

        // view class -> presenter binders
        sPresenterBinders.put(online.lanvavex.app.Activities.LoadingActivity.class, Arrays.<Object>asList(new online.lanvavex.app.Activities.LoadingActivityPresentersBinder()));
        // For example, getPresenterBinders(MapActivity.class) returns the one-element list holding
        // this MapActivity$$PresentersBinder. A class that only extends MapActivity finds no entry
        // and gets null.
        sPresenterBinders.put(online.lanvavex.app.Activities.MapActivity.class, Arrays.<Object>asList(new online.lanvavex.app.Activities.MapActivity$$PresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.Activities.OrderCompleteActivity.class, Arrays.<Object>asList(new online.lanvavex.app.Activities.OrderCompleteActivity$$PresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.Activities.PasswordLoginActivity.class, Arrays.<Object>asList(new online.lanvavex.app.Activities.PasswordLoginActivity$$PresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.PersonalDataActivityLK.class, Arrays.<Object>asList(new online.lanvavex.app.PersonalDataActivityLK$$PresentersBinder()));
        // Fragments and dialog fragments are keyed the same way as activities, because the map
        // only sees a Class and never checks what kind of class it is.
        sPresenterBinders.put(online.lanvavex.app.RateSelector.RateSelectDialogFragment.class, Arrays.<Object>asList(new online.lanvavex.app.RateSelector.RateSelectDialogFragmentPresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.location.LocationFragment.class, Arrays.<Object>asList(new online.lanvavex.app.location.LocationFragment$$PresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.presentation.activity.BankCardsActivity.class, Arrays.<Object>asList(new online.lanvavex.app.presentation.activity.BankCardsActivity$$PresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.presentation.activity.CarReportDialogFragment.class, Arrays.<Object>asList(new online.lanvavex.app.presentation.activity.CarReportDialogFragment$$PresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.presentation.activity.MyTripsActivity.class, Arrays.<Object>asList(new online.lanvavex.app.presentation.activity.MyTripsActivity$$PresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.presentation.activity.OrderDetailsActivity.class, Arrays.<Object>asList(new online.lanvavex.app.presentation.activity.OrderDetailsActivity$$PresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.presentation.activity.ProfileActivity.class, Arrays.<Object>asList(new online.lanvavex.app.presentation.activity.ProfileActivityPresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.presentation.activity.PromoActivity.class, Arrays.<Object>asList(new online.lanvavex.app.presentation.activity.PromoActivity$$PresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.presentation.activity.RateAppDialog.class, Arrays.<Object>asList(new online.lanvavex.app.presentation.activity.RateAppDialog$$PresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.presentation.activity.RefuelingActivity.class, Arrays.<Object>asList(new online.lanvavex.app.presentation.activity.RefuelingActivity$$PresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.presentation.activity.RegionSelectionActivity.class, Arrays.<Object>asList(new online.lanvavex.app.presentation.activity.RegionSelectionActivity$$PresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.presentation.activity.RegistrationActivity.class, Arrays.<Object>asList(new online.lanvavex.app.presentation.activity.RegistrationActivityPresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.presentation.activity.SmsLoginActivity.class, Arrays.<Object>asList(new online.lanvavex.app.presentation.activity.SmsLoginActivity$$PresentersBinder()));
        sPresenterBinders.put(online.lanvavex.app.presentation.activity.SmsVerificationActivity.class, Arrays.<Object>asList(new online.lanvavex.app.presentation.activity.SmsVerificationActivityPresentersBinder()));
        // Like every binder above, this instance is created once when the class loads. Every
        // lookup for its view class then receives this same instance inside the same list.
        sPresenterBinders.put(online.lanvavex.app.presentation.activity.VoucherActivity.class, Arrays.<Object>asList(new online.lanvavex.app.presentation.activity.VoucherActivityPresentersBinder()));
    }

    /**
     * The constructor is private so nothing creates an instance; all use goes through the two
     * static lookups, which rely only on the static maps.
     */
    private MoxyReflector() {
    }

    /** A new view state for the presenter class, or null when it has none. */
    public static Object getViewState(Class<?> presenterClass) {
        // A presenter class with no entry gets null from get, and this includes a subclass of a
        // listed presenter.
        ViewStateProvider viewStateProvider = sViewStateProviders.get(presenterClass);
        // Null is passed on to the caller rather than thrown, so the caller must cope with a
        // presenter that has no view state registered here.
        if (viewStateProvider == null) {
            return null;
        }
        // The provider registered when the class loaded produces the value on each call, and this
        // method keeps no cache of its own.
        return viewStateProvider.getViewState();
    }

    /** The presenter binders of exactly this view class, or null. */
    public static List<Object> getPresenterBinders(Class<?> delegated) {
        // This returns the map's own list, not a copy, so every caller for the same view class
        // gets the same list object. A class with no entry gets null, including a subclass of a
        // listed view. Replacing an element through set would change what all later callers
        // receive.
        return sPresenterBinders.get(delegated);
    }
}
