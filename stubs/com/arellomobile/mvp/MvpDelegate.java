// Stand-in for Moxy 1.x (com.arellomobile.mvp): binds a view's presenters (through MoxyReflector's binders) and attaches, detaches and destroys them with the view's lifecycle.
package com.arellomobile.mvp;

import android.os.Bundle;

import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps no parent or child delegates: this stub has no setParentDelegate or addChildDelegate, and
 * attach, detach, destroy and state saving reach only this view's own presenters, whereas Moxy's
 * delegate passes each of them on to its child delegates.
 */
public class MvpDelegate<Delegated> {
    private static final String KEY_TAG = "com.arellomobile.mvp.MvpDelegate.KEY_TAG";
    public static final String MOXY_DELEGATE_TAGS_KEY = "MoxyDelegateBundle";

    private final Delegated mDelegated;
    private String mDelegateTag;
    private boolean mIsAttached;
    private List<MvpPresenter<? super Delegated>> mPresenters;
    private Bundle mBundle;

    public MvpDelegate(Delegated delegated) {
        mDelegated = delegated;
    }

    /**
     * Binds the presenters. A view recreated from saved state gets back its delegate tag and so
     * the presenters kept in the store for it.
     */
    public void onCreate(Bundle bundle) {
        if (bundle != null) {
            bundle = bundle.getBundle(MOXY_DELEGATE_TAGS_KEY);
        }
        mIsAttached = false;
        mBundle = bundle != null ? bundle : new Bundle();

        if (bundle == null || !mBundle.containsKey(KEY_TAG)) {
            mDelegateTag = generateTag();
        } else {
            mDelegateTag = bundle.getString(KEY_TAG);
        }

        mPresenters = getMvpPresenters();
    }

    public void onAttach() {
        for (MvpPresenter<? super Delegated> presenter : mPresenters) {
            if (mIsAttached && presenter.getAttachedViews().contains(mDelegated)) {
                continue;
            }
            attach(presenter);
        }
        mIsAttached = true;
    }

    public void onDetach() {
        for (MvpPresenter<? super Delegated> presenter : mPresenters) {
            if (!mIsAttached && !presenter.getAttachedViews().contains(mDelegated)) {
                continue;
            }
            detach(presenter);
        }
        mIsAttached = false;
    }

    public void onDestroyView() {
        for (MvpPresenter<? super Delegated> presenter : mPresenters) {
            destroyView(presenter);
        }
    }

    /** Releases the presenters; those held by no other view are removed from the store and destroyed. */
    public void onDestroy() {
        for (MvpPresenter<?> presenter : PresenterStore.getAll(mDelegateTag)) {
            if (PresenterStore.rejectPresenter(presenter, mDelegateTag)) {
                PresenterStore.remove(presenter.getTag());
                presenter.onDestroy();
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        Bundle moxyDelegateBundle = new Bundle();
        outState.putBundle(MOXY_DELEGATE_TAGS_KEY, moxyDelegateBundle);
        moxyDelegateBundle.putAll(mBundle);
        moxyDelegateBundle.putString(KEY_TAG, mDelegateTag);
    }

    private String generateTag() {
        return mDelegated.getClass().getSimpleName() + "$" + getClass().getSimpleName()
                + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    @SuppressWarnings("unchecked")
    private List<MvpPresenter<? super Delegated>> getMvpPresenters() {
        List<Object> presenterBinders = null;
        Class<?> aClass = mDelegated.getClass();
        while (aClass != null && aClass != Object.class && presenterBinders == null) {
            presenterBinders = MoxyReflector.getPresenterBinders(aClass);
            aClass = aClass.getSuperclass();
        }
        if (presenterBinders == null || presenterBinders.isEmpty()) {
            return Collections.emptyList();
        }

        List<MvpPresenter<? super Delegated>> presenters = new ArrayList<>();
        for (Object presenterBinderObject : presenterBinders) {
            PresenterBinder<Delegated> presenterBinder = (PresenterBinder<Delegated>) presenterBinderObject;
            for (PresenterField<Delegated> presenterField : presenterBinder.getPresenterFields()) {
                String tag = mDelegateTag + "$" + presenterField.getTag(mDelegated);
                MvpPresenter<? super Delegated> presenter = (MvpPresenter<? super Delegated>) PresenterStore.get(tag);
                if (presenter == null) {
                    presenter = (MvpPresenter<? super Delegated>) presenterField.providePresenter(mDelegated);
                    if (presenter == null) {
                        continue;
                    }
                    presenter.setTag(tag);
                    PresenterStore.add(tag, presenter);
                }
                PresenterStore.injectPresenter(presenter, mDelegateTag);
                presenters.add(presenter);
                presenterField.bind(mDelegated, presenter);
            }
        }
        return presenters;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void attach(MvpPresenter presenter) {
        presenter.attachView((MvpView) mDelegated);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void detach(MvpPresenter presenter) {
        presenter.detachView((MvpView) mDelegated);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void destroyView(MvpPresenter presenter) {
        presenter.destroyView((MvpView) mDelegated);
    }
}
