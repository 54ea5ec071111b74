/*
 * Base for the MVP activities: it sends the user to the loading screen until it has run, swaps in
 * its own resources, layout inflater and layout text processing, and ties background work and a
 * connectivity receiver to the lifecycle. createDisposable lives from creation to destruction,
 * while startDisposable is emptied at every stop. The receiver is registered in onResume and
 * unregistered in onPause under the same startReceiver check, so the two calls stay paired.
 * Subclasses call shouldAbort() early in onCreate and return if it is true.
 */
package online.lanvavex.app.presentation.activity

import android.app.Activity
import android.content.IntentFilter
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDelegate
import com.arellomobile.mvp.MvpAppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import online.lanvavex.app.Activities.BaseLanvavexActivity
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.LanvaVexLayoutInflater
import online.lanvavex.app.LanvaVexResourcesKt
import online.lanvavex.app.NetworkConnectivityReceiver
import online.lanvavex.app.TranslationsXmlProcessor
import online.lanvavex.app.utils.KotlinUtils

abstract class BaseLanvavexMvpActivity : MvpAppCompatActivity() {

    /**
     * After dispose() in onDestroy, RxJava disposes anything added to this composite at once, so
     * work added after destruction never runs.
     */
    val createDisposable = CompositeDisposable() //will be disposed in onDestroy
    /**
     * clear() keeps the composite usable, so work added again after the next onStart is tracked as
     * usual.
     */
    val startDisposable = CompositeDisposable() //will be cleared in onStop

    companion object {
        // allows vector drawables to be loaded from resources
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        // Returns true only when LoadingActivity.launched is false; in that case this activity has
        // already been finished and replaced, so the caller must stop its own setup.
        fun shouldAbort(activity: Activity): Boolean {
            var abort = false
            if (!LoadingActivity.launched) {
                launchLoading(activity)
                abort = true
            }
            return abort
        }

        // Finishing after starting takes the current activity off the back stack, so Back does not
        // return to it.
        fun launchLoading(activity: Activity) {
            activity.startActivity(LoadingActivity.newIntent())
            activity.finish()
        }
    }

    /**
     * Built lazily on the first getResources() call and reused for the rest of the activity's
     * life.
     */
    var lanvaVexResources: LanvaVexResourcesKt? = null

    // инициализация ресивера в активити
    private val networkConnectivityReceiver = NetworkConnectivityReceiver()

    /**
     * When a subclass overrides this to false, no network receiver is registered or unregistered
     * in onResume or onPause.
     */
    protected open val startReceiver = true

    protected fun shouldAbort(): Boolean {
        return shouldAbort(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        KotlinUtils.logMethod(this)
        super.onCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Runs after super has inflated the layout, so the views it processes already exist.
        TranslationsXmlProcessor.processActivityXml(layoutResID, this)
    }

    override fun getLayoutInflater(): LayoutInflater {
        // Each call returns a new wrapper around the platform inflater.
        return LanvaVexLayoutInflater(super.getLayoutInflater(), this)
    }

    override fun onStart() {
        KotlinUtils.logMethod(this)
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        if (startReceiver) {
            // регистрация ресивера в активити в котором он создан
            this.registerReceiver(this.networkConnectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    override fun onPause() {
        if (startReceiver) {
            this.unregisterReceiver(this.networkConnectivityReceiver)
        }
        super.onPause()
    }

    override fun onStop() {
        KotlinUtils.logMethod(this)
        startDisposable.clear()
        super.onStop()
    }

    override fun onDestroy() {
        KotlinUtils.logMethod(this)
        createDisposable.dispose()
        super.onDestroy()
    }

    fun showLoginScreen() {
        BaseLanvavexActivity.showLoginScreen(this)
    }

    override fun getResources(): Resources {
        // Uses super's assets, display metrics and configuration; calling this.getResources() here
        // would recurse.
        if (this.lanvaVexResources == null) {
            this.lanvaVexResources = LanvaVexResourcesKt(super.getAssets(), super.getResources().displayMetrics, super.getResources().configuration)
        }

        // The cast works only if LanvaVexResourcesKt extends Resources; otherwise it throws
        // ClassCastException.
        return this.lanvaVexResources as Resources
    }

}
