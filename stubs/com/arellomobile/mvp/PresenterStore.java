// Stand-in for Moxy 1.x (com.arellomobile.mvp): the process-wide presenter store keyed by tag, plus which delegates hold each presenter.
package com.arellomobile.mvp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static here. In Moxy the presenter store and the counter of delegate holds are separate
 * instances, both reached through MvpFacade.
 */
public final class PresenterStore {
    private static final Map<String, MvpPresenter<?>> sPresenters = new HashMap<>();
    private static final Map<MvpPresenter<?>, Set<String>> sConnections = new HashMap<>();
    private static final Map<String, Set<MvpPresenter<?>>> sTags = new HashMap<>();

    private PresenterStore() {
    }

    public static synchronized MvpPresenter<?> get(String tag) {
        return sPresenters.get(tag);
    }

    public static synchronized void add(String tag, MvpPresenter<?> presenter) {
        sPresenters.put(tag, presenter);
    }

    public static synchronized MvpPresenter<?> remove(String tag) {
        return sPresenters.remove(tag);
    }

    /** Records that the delegate with this tag holds the presenter. */
    static synchronized void injectPresenter(MvpPresenter<?> presenter, String delegateTag) {
        Set<String> delegateTags = sConnections.get(presenter);
        if (delegateTags == null) {
            delegateTags = new HashSet<>();
            sConnections.put(presenter, delegateTags);
        }
        delegateTags.add(delegateTag);

        Set<MvpPresenter<?>> presenters = sTags.get(delegateTag);
        if (presenters == null) {
            presenters = new HashSet<>();
            sTags.put(delegateTag, presenters);
        }
        presenters.add(presenter);
    }

    /** Presenters held by the delegate with this tag. */
    static synchronized Set<MvpPresenter<?>> getAll(String delegateTag) {
        Set<MvpPresenter<?>> presenters = sTags.get(delegateTag);
        return presenters == null ? new HashSet<MvpPresenter<?>>() : new HashSet<>(presenters);
    }

    /** Drops the delegate's hold; true when no delegate holds the presenter any more. */
    static synchronized boolean rejectPresenter(MvpPresenter<?> presenter, String delegateTag) {
        Set<MvpPresenter<?>> presenters = sTags.get(delegateTag);
        if (presenters != null) {
            presenters.remove(presenter);
            if (presenters.isEmpty()) {
                sTags.remove(delegateTag);
            }
        }
        Set<String> delegateTags = sConnections.get(presenter);
        if (delegateTags == null) {
            return true;
        }
        delegateTags.remove(delegateTag);
        if (delegateTags.isEmpty()) {
            sConnections.remove(presenter);
            return true;
        }
        return false;
    }
}
