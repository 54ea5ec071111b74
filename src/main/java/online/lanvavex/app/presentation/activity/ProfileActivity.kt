/*
 * Shows the user's profile screen as a Moxy view. ProfileActivityPresentersBinder gets the
 * presenter by calling provideProfilePresenter, which takes it from the session component, and
 * then writes it into profilePresenter. The presenter pushes user data into showProfileData, which
 * fills three text views. Tapping the back image closes the screen.
 */
package online.lanvavex.app.presentation.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.arellomobile.mvp.MvpAppCompatActivity
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.R
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.ProfilePresenter
import online.lanvavex.app.presentation.view.ProfileView

class ProfileActivity : MvpAppCompatActivity(), ProfileView {

    @ProvidePresenter
    fun provideProfilePresenter(): ProfilePresenter {
        val session = Injector.getInstance().provideSessionComponent()
        return session.profilePresenter
    }


    @InjectPresenter
    lateinit var profilePresenter: ProfilePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        findViewById<ImageView>(R.id.imageBack).setOnClickListener {
            finish()
        }

    }

    /**
     * If data is null, or any one of its fields is null, that view shows a fixed label instead.
     * For example, data with a null firstName and a set surname shows "FirstName" next to the real
     * surname.
     */
    override fun showProfileData(data: UserData?) {
        findViewById<TextView>(R.id.textUserFirstName).apply {
            text = data?.firstName ?: "FirstName"
        }
        findViewById<TextView>(R.id.textUserSecondName).apply {
            text = data?.surname ?: "SecondName"
        }
        findViewById<TextView>(R.id.textEmail).apply {
            text = data?.email ?: "E-mail"
        }
    }

}
