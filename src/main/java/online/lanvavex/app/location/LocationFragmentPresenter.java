/*
 * Presenter for the location screen that holds an injected settings repository and exposes it
 * through a getter. When the first view attaches, it tells the view, through its view state, to
 * set up the region list using the repository's access-level flag.
 */
package online.lanvavex.app.location;

import com.arellomobile.mvp.MvpPresenter;

import online.lanvavex.app.data.repository.UserSettingsRepository;

public class LocationFragmentPresenter extends MvpPresenter<LocationFragmentView> {

    private UserSettingsRepository mUserSettingsRepository;

    public LocationFragmentPresenter(UserSettingsRepository userSettingsRepository) {
        mUserSettingsRepository = userSettingsRepository;
    }

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();
        getViewState().initListRegion(mUserSettingsRepository.isHasAccessLevel());
    }

    public UserSettingsRepository getUserSettingsRepository() {
        return mUserSettingsRepository;
    }
}
