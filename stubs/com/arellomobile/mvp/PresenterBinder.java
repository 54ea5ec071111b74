// Stand-in for Moxy 1.x (com.arellomobile.mvp): base of the checked-in *PresentersBinder classes.
package com.arellomobile.mvp;

import com.arellomobile.mvp.presenter.PresenterField;

import java.util.List;

public abstract class PresenterBinder<PresentersContainer> {
    public abstract List<PresenterField<PresentersContainer>> getPresenterFields();
}
