// Stand-in for Moxy 1.x (com.arellomobile.mvp): base presenter; talks to its views through the view state MoxyReflector gives for its class.
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.MvpViewState;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class MvpPresenter<View extends MvpView> {
    private boolean mFirstLaunch = true;
    private String mTag;
    private final Set<View> mViews;
    private final MvpViewState<View> mViewState;
    private final View mViewStateAsView;

    @SuppressWarnings("unchecked")
    public MvpPresenter() {
        mViewState = (MvpViewState<View>) MoxyReflector.getViewState(getClass());
        mViewStateAsView = (View) mViewState;
        mViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    }

    public void attachView(View view) {
        if (mViewState != null) {
            mViewState.attachView(view);
        } else {
            mViews.add(view);
        }
        if (mFirstLaunch) {
            mFirstLaunch = false;
            onFirstViewAttach();
        }
    }

    /** Called once, when the first view attaches to this presenter. */
    protected void onFirstViewAttach() {
    }

    public void detachView(View view) {
        if (mViewState != null) {
            mViewState.detachView(view);
        } else {
            mViews.remove(view);
        }
    }

    public void destroyView(View view) {
        if (mViewState != null) {
            mViewState.destroyView(view);
        }
    }

    public Set<View> getAttachedViews() {
        if (mViewState != null) {
            return mViewState.getViews();
        }
        return mViews;
    }

    /** The view proxy: calls on it reach every attached view and are kept for later ones. */
    public View getViewState() {
        return mViewStateAsView;
    }

    /** Called when the last view that owned this presenter is destroyed for good. */
    public void onDestroy() {
    }

    String getTag() {
        return mTag;
    }

    void setTag(String tag) {
        mTag = tag;
    }
}
