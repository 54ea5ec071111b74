/*
 * On the first view attach, reads the user data from the session repository and hands it to the
 * view state once.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.MvpPresenter

import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.view.ProfileView

class ProfilePresenter(
        val sessionRepository: SessionRepository
) : MvpPresenter<ProfileView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        val userData = sessionRepository.userData
        viewState.showProfileData(userData)
    }
}
