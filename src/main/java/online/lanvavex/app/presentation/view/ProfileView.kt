/*
 * Declares the single view callback for showing a possibly null profile.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import online.lanvavex.app.DataModels.UserData

interface ProfileView : MvpView {

    fun showProfileData(userData: UserData?)
}
