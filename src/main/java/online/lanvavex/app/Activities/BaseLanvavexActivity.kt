package online.lanvavex.app.Activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.LanvaVexLayoutInflater
import online.lanvavex.app.LanvaVexResourcesKt
import online.lanvavex.app.R
import online.lanvavex.app.TranslationsXmlProcessor
import online.lanvavex.app.presentation.activity.BaseLanvavexMvpActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.activity.SmsLoginActivity
import online.lanvavex.app.utils.KotlinUtils

/**
 * Base for the screens without a Moxy presenter of their own: the same translating resources and
 * inflater as BaseLanvavexMvpActivity and the same two disposable sets tied to the lifecycle.
 */
abstract class BaseLanvavexActivity : AppCompatActivity() {

    val createDisposable = CompositeDisposable() //will be disposed in onDestroy
    val startDisposable = CompositeDisposable() //will be cleared in onStop

    /**
     * Built lazily on the first getResources call and reused afterwards.
     */
    private var lanvaVexResources: LanvaVexResourcesKt? = null

    companion object {
        /**
         * Opens the login screen of the brand's sign-in mode (password when branding is not loaded)
         * over a fresh task and finishes the caller.
         */
        @JvmStatic
        fun showLoginScreen(activity: Activity) {
            // Falls back to Password when no branding is cached or it has no authentication
            // section.
            val authMode = Injector.getInstance().provideConfigComponent().brandingDataRepository
                .getCachedBrandingInfo()?.authentication?.authenticationMode ?: AuthMode.Password
            val loginClass = when (authMode) {
                AuthMode.Sms -> SmsLoginActivity::class.java
                AuthMode.Password -> PasswordLoginActivity::class.java
            }
            val intent = Intent(activity, loginClass)
            // CLEAR_TASK together with NEW_TASK removes every screen already in the task, so Back
            // cannot return to a screen from the signed-in session.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
            activity.finish()
        }
    }

    /**
     * True when LoadingActivity has not run in this process; this screen is then finishing and
     * LoadingActivity is starting instead.
     */
    protected fun shouldAbort(): Boolean {
        return BaseLanvavexMvpActivity.shouldAbort(this)
    }

    /**
     * Locks the screen to portrait when the brand asks for it.
     */
    protected fun requestPortrait() {
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        KotlinUtils.logMethod(this)
        super.onCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Runs after super.setContentView, so the views of the layout already exist when their
        // texts are translated.
        TranslationsXmlProcessor.processActivityXml(layoutResID, this)
    }

    override fun getLayoutInflater(): LayoutInflater {
        // Wraps the inflater again on every call. Views inflated through it get the same text
        // handling as setContentView.
        return LanvaVexLayoutInflater(super.getLayoutInflater(), this)
    }

    override fun onStart() {
        KotlinUtils.logMethod(this)
        super.onStart()
    }

    override fun onStop() {
        KotlinUtils.logMethod(this)
        // clear, not dispose, keeps the set usable for the next onStart. A disposed
        // CompositeDisposable disposes anything added later at once.
        startDisposable.clear()
        super.onStop()
    }

    override fun onDestroy() {
        KotlinUtils.logMethod(this)
        createDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Builds from super's assets and metrics because calling this.getResources here would recurse.
     */
    override fun getResources(): Resources {
        if (this.lanvaVexResources == null) {
            // Uses the configuration at the first call and keeps it for the life of this activity.
            this.lanvaVexResources = LanvaVexResourcesKt(super.getAssets(), super.getResources().displayMetrics, super.getResources().configuration)
        }
        return this.lanvaVexResources as Resources
    }
}
