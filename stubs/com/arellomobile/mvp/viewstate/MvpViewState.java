// Stand-in for Moxy 1.x (com.arellomobile.mvp.viewstate): the view proxy a presenter talks to; it records commands and replays them to views that attach later.
package com.arellomobile.mvp.viewstate;

import com.arellomobile.mvp.MvpView;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class MvpViewState<View extends MvpView> {
    protected ViewCommands<View> mViewCommands = new ViewCommands<>();
    protected Set<View> mViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    /** Per detached view, the commands it had already received, so a reattach replays only the rest. */
    protected Map<View, Set<ViewCommand<View>>> mViewStates = new WeakHashMap<>();

    protected boolean hasNotView() {
        return mViews == null || mViews.isEmpty();
    }

    protected void restoreState(View view, Set<ViewCommand<View>> currentState) {
        if (mViewCommands.isEmpty()) {
            return;
        }
        mViewCommands.reapply(view, currentState);
    }

    public void attachView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("Mvp view must be not null");
        }
        if (!mViews.add(view)) {
            return;
        }
        // Moxy flags the view as restoring during this replay, for isInRestoreState. This stub
        // keeps no such flag.
        Set<ViewCommand<View>> currentState = mViewStates.get(view);
        if (currentState == null) {
            currentState = Collections.emptySet();
        }
        restoreState(view, currentState);
        mViewStates.remove(view);
    }

    public void detachView(View view) {
        mViews.remove(view);
        Set<ViewCommand<View>> currentState = Collections.newSetFromMap(new WeakHashMap<ViewCommand<View>, Boolean>());
        currentState.addAll(mViewCommands.getCurrentState());
        mViewStates.put(view, currentState);
    }

    public void destroyView(View view) {
        mViewStates.remove(view);
    }

    public Set<View> getViews() {
        return mViews;
    }
}
