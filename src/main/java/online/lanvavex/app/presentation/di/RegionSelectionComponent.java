/*
 * Exposes a getter for the RegionSelectionPresenter, with the interface marked @ActivityScope.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.RegionSelectionPresenter;

@ActivityScope
public interface RegionSelectionComponent {
    RegionSelectionPresenter getRegionSelectionPresenter();
}
