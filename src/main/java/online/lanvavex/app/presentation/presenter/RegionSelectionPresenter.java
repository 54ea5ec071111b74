/*
 * Presenter for region selection: when the first view attaches, it tells the view to build its
 * region list, passing an access-level flag read from the user settings repository.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpPresenter;

import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.presentation.view.RegionSelectionView;

public class RegionSelectionPresenter
    extends MvpPresenter<RegionSelectionView> {

  private UserSettingsRepository mUserSettingsRepository;

  public RegionSelectionPresenter(UserSettingsRepository userSettingsRepository) {
    mUserSettingsRepository = userSettingsRepository;
  }

  @Override
  protected void onFirstViewAttach() {
    super.onFirstViewAttach();
    // Moxy calls this only once per presenter, not on every reattach. The flag is read at that
    // moment, so later changes to the setting are not sent to the view from here.
    getViewState().initListRegion(mUserSettingsRepository.isHasAccessLevel());
  }

}
